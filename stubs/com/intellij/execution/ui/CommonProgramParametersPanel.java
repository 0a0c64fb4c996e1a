// Stand-in for the host platform's CommonProgramParametersPanel: the program parameters and working directory fields of a run configuration (and the "insert macro" button of a field, which the stand-in does not show).
package com.intellij.execution.ui;

import com.intellij.execution.CommonProgramRunConfigurationParameters;
import com.intellij.openapi.ui.LabeledComponent;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.ui.PanelWithAnchor;
import com.intellij.ui.RawCommandLineEditor;
import com.intellij.ui.TextAccessor;
import com.intellij.ui.components.fields.ExtendableTextField;
import com.intellij.util.PathUtil;
import com.intellij.util.ui.UIUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import java.util.Map;

public class CommonProgramParametersPanel extends JPanel implements PanelWithAnchor {
  protected LabeledComponent<RawCommandLineEditor> myProgramParametersComponent;
  protected LabeledComponent<TextFieldWithBrowseButton> myWorkingDirectoryComponent;
  protected JComponent myAnchor;
  /**
   * The environment has no field in this stub, so reset and applyTo carry the configuration's
   * variables and parent flag through unchanged; the platform panel shows and edits them in an
   * environment variables field.
   */
  private Map<String, String> myEnvs = Map.of();
  private boolean myPassParentEnvs = true;

  public CommonProgramParametersPanel() {
    this(true);
  }

  /** Builds the fields at once, or leaves that to the subclass's call of {@link #init()}. */
  protected CommonProgramParametersPanel(boolean init) {
    if (init) init();
  }

  /**
   * Empty in this stub, so the field gets no macro button; the platform method adds an extension
   * to the field that inserts macros.
   */
  public static void addMacroSupport(@NotNull ExtendableTextField textField) {
  }

  protected void init() {
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    myProgramParametersComponent = LabeledComponent.create(new RawCommandLineEditor(), "Program arguments:");
    myWorkingDirectoryComponent = LabeledComponent.create(new TextFieldWithBrowseButton(), "Working directory:");
    addComponents();
    setupAnchor();
  }

  protected void addComponents() {
    add(myProgramParametersComponent);
    add(myWorkingDirectoryComponent);
  }

  protected void setupAnchor() {
    myAnchor = UIUtil.mergeComponentsWithAnchor(myProgramParametersComponent, myWorkingDirectoryComponent);
  }

  public LabeledComponent<RawCommandLineEditor> getProgramParametersComponent() {
    return myProgramParametersComponent;
  }

  public @NotNull TextAccessor getWorkingDirectoryAccessor() {
    return myWorkingDirectoryComponent.getComponent();
  }

  public void setProgramParametersLabel(String text) {
    myProgramParametersComponent.setText(text);
  }

  public void setProgramParameters(@Nullable String params) {
    myProgramParametersComponent.getComponent().setText(params);
  }

  public void setWorkingDirectory(@Nullable String dir) {
    myWorkingDirectoryComponent.getComponent().setText(dir);
  }

  /** The field's text as the configuration stores it. */
  protected @Nullable String fromTextField(@NotNull TextAccessor textAccessor, @NotNull CommonProgramRunConfigurationParameters configuration) {
    return textAccessor.getText();
  }

  public void applyTo(CommonProgramRunConfigurationParameters configuration) {
    configuration.setProgramParameters(fromTextField(myProgramParametersComponent.getComponent(), configuration));
    configuration.setWorkingDirectory(fromTextField(myWorkingDirectoryComponent.getComponent(), configuration));
    configuration.setEnvs(myEnvs);
    configuration.setPassParentEnvs(myPassParentEnvs);
  }

  public void reset(CommonProgramRunConfigurationParameters configuration) {
    setProgramParameters(configuration.getProgramParameters());
    setWorkingDirectory(PathUtil.toSystemDependentName(configuration.getWorkingDirectory()));
    myEnvs = configuration.getEnvs();
    myPassParentEnvs = configuration.isPassParentEnvs();
  }

  @Override
  public JComponent getAnchor() {
    return myAnchor;
  }

  @Override
  public void setAnchor(@Nullable JComponent anchor) {
    myAnchor = anchor;
    myProgramParametersComponent.setAnchor(anchor);
    myWorkingDirectoryComponent.setAnchor(anchor);
  }
}
