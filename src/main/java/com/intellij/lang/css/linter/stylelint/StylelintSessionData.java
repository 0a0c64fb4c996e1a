/*
 * Carries the inputs of one Stylelint run as final values set once in the constructor. The getters
 * only hand them back, and nothing is checked or copied on the way.
 */
package com.intellij.lang.css.linter.stylelint;

import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What one Stylelint run needs: interpreter, package, working folder, config file, the file and its text, the
 * syntax to pass for LESS/SCSS and whether to fix instead of report.
 */
public final class StylelintSessionData {
  private final @NotNull NodeJsInterpreter myInterpreter;
  private final @NotNull StylelintPackage myStylelintPackage;
  private final @NotNull VirtualFile myWorkingDir;
  private final @NotNull String myConfigFilePath;
  private final @NotNull VirtualFile myFileToLint;
  /**
   * The text is kept apart from the file, so a run can lint this text even where it differs from
   * what is saved on disk.
   */
  private final @NotNull String myFileToLintContent;
  /**
   * May be null, unlike every other reference field here.
   */
  private final @Nullable String mySyntax;
  /**
   * True for a run that fixes the file, whose outcome is the new text (see StylelintFixResult)
   * rather than a list of problems.
   */
  private final boolean myRunStylelintFix;

  /**
   * Takes every value as given; to change any of them, callers must build a new object.
   */
  public StylelintSessionData(@NotNull NodeJsInterpreter interpreter,
                              @NotNull StylelintPackage stylelintPackage,
                              @NotNull VirtualFile workingDir,
                              @NotNull String configFilePath,
                              @NotNull VirtualFile fileToLint,
                              @NotNull String fileToLintContent,
                              @Nullable String syntax,
                              boolean runStylelintFix) {
    myInterpreter = interpreter;
    myStylelintPackage = stylelintPackage;
    myWorkingDir = workingDir;
    myConfigFilePath = configFilePath;
    myFileToLint = fileToLint;
    myFileToLintContent = fileToLintContent;
    mySyntax = syntax;
    myRunStylelintFix = runStylelintFix;
  }

  public @NotNull NodeJsInterpreter getInterpreter() {
    return myInterpreter;
  }

  public @NotNull StylelintPackage getStylelintPackage() {
    return myStylelintPackage;
  }

  public @NotNull VirtualFile getWorkingDir() {
    return myWorkingDir;
  }

  public @NotNull String getConfigFilePath() {
    return myConfigFilePath;
  }

  public @NotNull VirtualFile getFileToLint() {
    return myFileToLint;
  }

  public @NotNull String getFileToLintContent() {
    return myFileToLintContent;
  }

  public @Nullable String getSyntax() {
    return mySyntax;
  }

  public boolean isRunStylelintFix() {
    return myRunStylelintFix;
  }
}
