/*
 * Builds the JavaScript code style settings page. The constructor hands the base class the saved
 * settings, the editable copy and the language's display name. createPanel then returns the
 * standard tabbed panel for the JavaScript language, with a punctuation tab appended after the
 * language's usual tabs.
 */
package com.intellij.lang.javascript.formatter;

import com.intellij.application.options.CodeStyleAbstractConfigurable;
import com.intellij.application.options.CodeStyleAbstractPanel;
import com.intellij.application.options.TabbedLanguageCodeStylePanel;
import com.intellij.lang.javascript.JavaScriptFileType;
import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.lang.javascript.formatter.punctuation.JSCodeStylePunctuationPanel;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import org.jetbrains.annotations.NotNull;

/**
 * The JavaScript code style settings page: the language's tabs, with the punctuation tab, over a copy of the settings.
 */
public class JSCodeStyleConfigurable extends CodeStyleAbstractConfigurable {
  public JSCodeStyleConfigurable(@NotNull CodeStyleSettings settings, @NotNull CodeStyleSettings cloneSettings) {
    super(settings, cloneSettings, JavascriptLanguage.INSTANCE.getDisplayName());
  }

  @Override
  protected @NotNull CodeStyleAbstractPanel createPanel(@NotNull CodeStyleSettings settings) {
    // The anonymous panel subclass keeps every standard tab and only adds one more.
    return new TabbedLanguageCodeStylePanel(JavascriptLanguage.INSTANCE, getCurrentSettings(), settings) {
      @Override
      protected void initTabs(@NotNull CodeStyleSettings settings) {
        // The standard tabs must be created first so the punctuation tab lands after them.
        super.initTabs(settings);
        // The punctuation panel gets the same settings object as the other tabs, and its
        // getFileType override ties it to the JavaScript file type.
        addTab(new JSCodeStylePunctuationPanel(JavascriptLanguage.INSTANCE, settings, true) {
          @Override
          protected @NotNull FileType getFileType() {
            return JavaScriptFileType.INSTANCE;
          }
        });
      }
    };
  }
}
