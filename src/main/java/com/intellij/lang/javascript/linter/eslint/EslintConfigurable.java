/*
 * Binds ESLint's settings page to the project's ESLint configuration. createView builds the panel,
 * reset copies the stored enabled flag and state into it, and apply writes the panel's values back
 * as a new extended state. Both reset and apply do nothing while myView is not an EslintPanel,
 * which includes when it is null.
 */
package com.intellij.lang.javascript.linter.eslint;

import com.intellij.lang.javascript.linter.ExtendedLinterState;
import com.intellij.lang.javascript.linter.JSLinterView;
import com.intellij.lang.javascript.linter.UntypedJSLinterConfigurable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;

import org.jetbrains.annotations.NotNull;

/**
 * ESLint's settings page: shows the project's ESLint settings in an EslintPanel and stores what the panel holds.
 */
public final class EslintConfigurable extends UntypedJSLinterConfigurable {
  public static final String ID = "settings.javascript.linters.eslint";
  @NlsSafe
  private static final String DISPLAY_NAME = "ESLint";

  public EslintConfigurable(@NotNull Project project) {
    // Uses the mode that is not the full-mode dialog.
    this(project, false);
  }

  public EslintConfigurable(@NotNull Project project, boolean fullModeDialog) {
    super(project, fullModeDialog);
  }

  @Override
  public @NotNull String getId() {
    return ID;
  }

  @Override
  public String getDisplayName() {
    return DISPLAY_NAME;
  }

  @Override
  protected @NotNull JSLinterView createView() {
    EslintPanel view = new EslintPanel(myProject, myFullModeDialog);
    resizeDialogToFitPreferredSize(view);
    return view;
  }

  @Override
  public void reset() {
    // The enabled checkbox and the rest of the panel are filled from the same stored extended
    // state, so they stay consistent.
    if (myView instanceof EslintPanel panel) {
      ExtendedLinterState<EslintState> state = getExtendedState(EslintConfiguration.class);
      panel.getEnabledCheckBox().setSelected(state.isEnabled());
      panel.setState(state.getState());
    }
  }

  @Override
  public void apply() {
    if (myView instanceof EslintPanel panel) {
      // The enabled flag and the state are stored together as one new ExtendedLinterState, which
      // replaces the previous one as a whole.
      setExtendedState(new ExtendedLinterState<>(panel.getEnabledCheckBox().isSelected(), panel.getState()), EslintConfiguration.class);
    }
  }
}
