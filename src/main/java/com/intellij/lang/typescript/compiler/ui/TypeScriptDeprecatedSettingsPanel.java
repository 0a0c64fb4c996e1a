/*
 * Binds five Swing controls to the output options of a TypeScriptCompilerSettings. buildUIFor
 * places them in a form, and reset copies the stored values into them. isModified compares the
 * controls with the stored values, apply writes them back, and updateUI enables or disables all of
 * them together. Paths are trimmed, and an empty field stands for null in both directions, so a
 * cleared field stores null and a null setting shows as empty text.
 */
package com.intellij.lang.typescript.compiler.ui;

import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.typescript.compiler.TypeScriptCompilerSettings;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.ui.components.JBTextField;
import com.intellij.util.ui.FormBuilder;
import com.intellij.util.ui.UIUtil;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

/**
 * The output options of compiling without the service (main file, out directory, source maps); they can be changed
 * only while the service is off.
 */
public final class TypeScriptDeprecatedSettingsPanel {
  @NotNull private final TypeScriptCompilerSettings mySettings;
  @NotNull private final JBCheckBox myUseMainFile;
  @NotNull private final JBTextField myMainFilePath;
  @NotNull private final JBCheckBox myHasOutDirectory;
  @NotNull private final JBTextField myOutDirectory;
  @NotNull private final JBCheckBox myGenerateSourceMap;

  public TypeScriptDeprecatedSettingsPanel(@NotNull Project project, @NotNull TypeScriptCompilerSettings settings) {
    mySettings = settings;
    myUseMainFile = new JBCheckBox(JavaScriptBundle.message("typescript.compiler.configurable.options.main.file"));
    myMainFilePath = new JBTextField();
    myHasOutDirectory = new JBCheckBox(JavaScriptBundle.message("typescript.compiler.configurable.options.out.directory"));
    myOutDirectory = new JBTextField();
    myGenerateSourceMap = new JBCheckBox(JavaScriptBundle.message("typescript.compiler.configurable.options.source.map"));
  }

  public void buildUIFor(@NotNull FormBuilder builder) {
    builder.addLabeledComponent(myUseMainFile, myMainFilePath);
    builder.addLabeledComponent(myHasOutDirectory, myOutDirectory);
    builder.addComponent(myGenerateSourceMap);
  }

  public void updateUI(boolean enabled) {
    // The third argument true makes setEnabled reach each component's children as well as the
    // component itself.
    for (JComponent component : new JComponent[]{myUseMainFile, myMainFilePath, myHasOutDirectory, myOutDirectory, myGenerateSourceMap}) {
      UIUtil.setEnabled(component, enabled, true);
    }
  }

  public void apply() {
    mySettings.setUseMainFile(myUseMainFile.isSelected());
    // nullize turns trimmed empty text into null, so a field holding only spaces stores null
    // rather than an empty path.
    mySettings.setMainFilePath(StringUtil.nullize(myMainFilePath.getText().trim()));
    mySettings.setHasOutDirectory(myHasOutDirectory.isSelected());
    mySettings.setOutDirectory(StringUtil.nullize(myOutDirectory.getText().trim()));
    mySettings.setGenerateSourceMap(myGenerateSourceMap.isSelected());
  }

  public void reset() {
    myUseMainFile.setSelected(mySettings.useMainFile());
    // notNullize shows a null path as an empty field; together with apply's nullize, a reset
    // followed by apply leaves a null path null.
    myMainFilePath.setText(StringUtil.notNullize(mySettings.getMainFilePath()));
    myHasOutDirectory.setSelected(mySettings.isHasOutDirectory());
    myOutDirectory.setText(StringUtil.notNullize(mySettings.getOutDirectory()));
    myGenerateSourceMap.setSelected(mySettings.isGenerateSourceMap());
  }

  public boolean isModified() {
    // The field texts go through the same trim and nullize as in apply, so a field of spaces
    // against a null setting does not count as a change.
    return myUseMainFile.isSelected() != mySettings.useMainFile() ||
           !StringUtil.equals(StringUtil.nullize(myMainFilePath.getText().trim()), mySettings.getMainFilePath()) ||
           myHasOutDirectory.isSelected() != mySettings.isHasOutDirectory() ||
           !StringUtil.equals(StringUtil.nullize(myOutDirectory.getText().trim()), mySettings.getOutDirectory()) ||
           myGenerateSourceMap.isSelected() != mySettings.isGenerateSourceMap();
  }

  public void dispose() {
  }
}
