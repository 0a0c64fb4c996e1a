// Stand-in for the host platform's CodeStyleAbstractPanel: one tab of a code style settings page (a plain Swing panel; the preview shows no editor).
package com.intellij.application.options;

import com.intellij.lang.Language;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.Component;
import java.util.Set;

public abstract class CodeStyleAbstractPanel {
  private final @Nullable Language myDefaultLanguage;
  private final CodeStyleSettings mySettings;

  protected CodeStyleAbstractPanel(@NotNull CodeStyleSettings settings) {
    this(null, null, settings);
  }

  protected CodeStyleAbstractPanel(@Nullable Language defaultLanguage, @Nullable CodeStyleSettings currentSettings,
                                   @NotNull CodeStyleSettings settings) {
    myDefaultLanguage = defaultLanguage;
    mySettings = settings;
  }

  protected @NotNull CodeStyleSettings getSettings() {
    return mySettings;
  }

  public @Nullable Language getDefaultLanguage() {
    return myDefaultLanguage;
  }

  public abstract JComponent getPanel();

  public abstract boolean isModified(@NotNull CodeStyleSettings settings);

  public abstract void apply(@NotNull CodeStyleSettings settings);

  protected abstract void resetImpl(@NotNull CodeStyleSettings settings);

  public final void reset(@NotNull CodeStyleSettings settings) {
    resetImpl(settings);
  }

  protected @Nullable EditorHighlighter createHighlighter(@NotNull EditorColorsScheme scheme) {
    return null;
  }

  protected int getRightMargin() {
    return -1;
  }

  protected @Nullable String getTabTitle() {
    return null;
  }

  protected @Nullable String getPreviewText() {
    return null;
  }

  /** An option was edited: the host updates the preview here; no preview is shown in this stand-in. */
  protected void somethingChanged() {
  }

  /** No preview editor is installed here; the panel stays empty. */
  protected void installPreviewPanel(@NotNull JPanel previewPanel) {
  }

  protected void addPanelToWatch(@NotNull Component component) {
  }

  public @NotNull Set<String> processListOptions() {
    return Set.of();
  }
}
