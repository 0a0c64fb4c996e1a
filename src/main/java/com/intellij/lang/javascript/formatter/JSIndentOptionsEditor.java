package com.intellij.lang.javascript.formatter;

import com.intellij.application.options.SmartIndentOptionsEditor;
import com.intellij.psi.codeStyle.LanguageCodeStyleSettingsProvider;
import org.jetbrains.annotations.Nullable;

/**
 * Indent options of the JavaScript code style page: indent, continuation indent and tabs.
 */
public class JSIndentOptionsEditor extends SmartIndentOptionsEditor {
  public JSIndentOptionsEditor(@Nullable LanguageCodeStyleSettingsProvider provider) {
    super(provider);
  }
}
