/*
 * Moves an npm configuration's run settings to and from five Swing fields. resetEditorFrom fills
 * the fields, and applyEditorTo builds new settings from the configuration's current ones with the
 * field values laid over them. createEditor lays out the same field instances in one form, so both
 * methods work on what the user sees.
 */
package com.intellij.lang.javascript.buildTools.npm.rc;

import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ui.FormBuilder;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;

/**
 * The form of an npm run configuration: package.json, command, scripts, arguments and Node options;
 * the interpreter, package manager and environment are kept as they are.
 */
public class NpmRunConfigurationEditor extends SettingsEditor<NpmRunConfiguration> {
  private final Project myProject;
  private final JTextField myPackageJsonField = new JTextField();
  /**
   * Lists every NpmCommand constant, in declaration order.
   */
  private final JComboBox<NpmCommand> myCommandComboBox = new JComboBox<>(NpmCommand.values());
  private final JTextField myScriptsField = new JTextField();
  private final JTextField myArgumentsField = new JTextField();
  private final JTextField myNodeOptionsField = new JTextField();

  public NpmRunConfigurationEditor(@NotNull Project project) {
    myProject = project;
  }

  @Override
  protected void resetEditorFrom(@NotNull NpmRunConfiguration configuration) {
    NpmRunSettings runSettings = configuration.getRunSettings();
    myPackageJsonField.setText(runSettings.getPackageJsonSystemDependentPath());
    myCommandComboBox.setSelectedItem(runSettings.getCommand());
    // Script names show as one space-joined string, which applyEditorTo splits on spaces again, so
    // the names build and test round-trip through "build test".
    myScriptsField.setText(StringUtil.join(runSettings.getScriptNames(), " "));
    myArgumentsField.setText(runSettings.getArguments());
    myNodeOptionsField.setText(runSettings.getNodeOptions());
  }

  @Override
  protected void applyEditorTo(@NotNull NpmRunConfiguration configuration) {
    // The combo box returns an Object; when nothing is selected it is null, and the command falls
    // back to RUN_SCRIPT.
    NpmCommand command = (NpmCommand)myCommandComboBox.getSelectedItem();
    // Only the package.json path is trimmed; arguments and Node options are stored exactly as
    // typed.
    configuration.setRunSettings(configuration.getRunSettings().toBuilder()
                                   .setPackageJsonPath(myPackageJsonField.getText().trim())
                                   .setCommand(command != null ? command : NpmCommand.RUN_SCRIPT)
                                   .setScriptNames(StringUtil.split(myScriptsField.getText(), " "))
                                   .setArguments(myArgumentsField.getText())
                                   .setNodeOptions(myNodeOptionsField.getText())
                                   .build());
  }

  @Override
  protected @NotNull JComponent createEditor() {
    // The rows appear top to bottom in the order of the calls below.
    return FormBuilder.createFormBuilder()
      .addLabeledComponent("package.json:", myPackageJsonField)
      .addLabeledComponent("Command:", myCommandComboBox)
      .addLabeledComponent("Scripts:", myScriptsField)
      .addLabeledComponent("Arguments:", myArgumentsField)
      .addLabeledComponent("Node options:", myNodeOptionsField)
      .getPanel();
  }
}
