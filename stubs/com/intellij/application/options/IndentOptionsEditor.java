// Stand-in for the host platform's IndentOptionsEditor: the indent options part of a code style page (no page is shown here).
package com.intellij.application.options;

import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CodeStyleSettingsCustomizable;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.codeStyle.LanguageCodeStyleSettingsProvider;
import com.intellij.ui.components.fields.IntegerField;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import java.awt.GridLayout;

/**
 * Unlike the host's editor, which also offers tab size, continuation indent and tab-character
 * options, only an indent size field exists here. It is hidden until showStandardOptions names
 * INDENT_SIZE.
 */
public class IndentOptionsEditor {
  private final @Nullable LanguageCodeStyleSettingsProvider myProvider;

  public IndentOptionsEditor() {
    this(null);
  }

  public IndentOptionsEditor(@Nullable LanguageCodeStyleSettingsProvider provider) {
    myProvider = provider;
  }

  protected @Nullable LanguageCodeStyleSettingsProvider getProvider() {
    return myProvider;
  }

  private final JPanel myPanel = new JPanel(new GridLayout(0, 2));
  private IntegerField myIndentField;
  private JLabel myIndentLabel;

  /** The panel of labelled fields, made by {@link #addComponents()} on first use. */
  public @NotNull JComponent createPanel() {
    if (myIndentField == null) addComponents();
    return myPanel;
  }

  /** Adds the standard fields; here the indent size. */
  protected void addComponents() {
    myIndentField = createIndentTextField("Indent:", 0, 32, 4);
    myIndentLabel = new JLabel("Indent:");
    add(myIndentLabel, myIndentField);
  }

  protected @NotNull IntegerField createIndentTextField(@NotNull String description, int minSize, int maxSize, int defaultValue) {
    IntegerField field = new IntegerField();
    field.setMinValue(minSize);
    field.setMaxValue(maxSize);
    field.setValue(defaultValue);
    field.setToolTipText(description);
    return field;
  }

  /** A field and its label, both hidden until {@link #showStandardOptions} names their option. */
  protected void add(@NotNull JLabel label, @NotNull JComponent component) {
    label.setVisible(false);
    component.setVisible(false);
    myPanel.add(label);
    myPanel.add(component);
  }

  public void showStandardOptions(String... optionNames) {
    if (myIndentField == null) addComponents();
    for (String optionName : optionNames) {
      if (CodeStyleSettingsCustomizable.IndentOption.INDENT_SIZE.name().equals(optionName)) {
        myIndentLabel.setVisible(true);
        myIndentField.setVisible(true);
      }
    }
  }

  public boolean isModified(@NotNull CodeStyleSettings settings, @NotNull CommonCodeStyleSettings.IndentOptions options) {
    return myIndentField != null && isFieldModified(myIndentField, options.INDENT_SIZE);
  }

  public void apply(@Nullable CodeStyleSettings settings, @NotNull CommonCodeStyleSettings.IndentOptions options) {
    if (myIndentField != null) options.INDENT_SIZE = myIndentField.getValue();
  }

  public void reset(@NotNull CodeStyleSettings settings, @NotNull CommonCodeStyleSettings.IndentOptions options) {
    if (myIndentField != null) myIndentField.setValue(options.INDENT_SIZE);
  }

  protected static boolean isFieldModified(@NotNull IntegerField field, int value) {
    return field.getValue() != value;
  }
}
