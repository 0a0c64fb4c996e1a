/*
 * Holds one immutable snapshot of ESLint's settings, which the settings panel reads and writes.
 * The constructor derives the package reference from the package once, so the two stay in step.
 * withLinterPackage returns a new state rather than changing this one. equals and hashCode cover
 * the package, the rules directory path, the extra options and the run-on-save flag, but not the
 * derived reference.
 */
package com.intellij.lang.javascript.linter.eslint;

import com.intellij.javascript.nodejs.util.NodePackage;
import com.intellij.javascript.nodejs.util.NodePackageRef;
import com.intellij.lang.javascript.linter.JSNpmLinterState;

import org.jetbrains.annotations.NotNull;

/**
 * Immutable ESLint settings: the package, an additional rules directory (empty for none), extra command-line
 * options and whether the fixes run when files are saved.
 */
public class EslintState implements JSNpmLinterState<EslintState> {
  private final @NotNull NodePackage myEslintPackage;
  /**
   * This is derived from myEslintPackage in the constructor and left out of equals and hashCode,
   * since it follows from the package.
   */
  private final @NotNull NodePackageRef myPackageRef;
  /**
   * An empty string means no additional rules directory. The panel stores this path with forward
   * slashes.
   */
  private final @NotNull String myAdditionalRulesDirPath;
  private final @NotNull String myExtraOptions;
  private final boolean myRunOnSave;

  public EslintState() {
    // The defaults are no rules directory, no extra options and no fixes on save.
    this(new NodePackage(""), "", "", false);
  }

  public EslintState(@NotNull NodePackage eslintPackage, @NotNull String additionalRulesDirPath, @NotNull String extraOptions,
                     boolean runOnSave) {
    myEslintPackage = eslintPackage;
    myPackageRef = NodePackageRef.create(eslintPackage);
    myAdditionalRulesDirPath = additionalRulesDirPath;
    myExtraOptions = extraOptions;
    myRunOnSave = runOnSave;
  }

  public @NotNull NodePackage getEslintPackage() {
    return myEslintPackage;
  }

  @Override
  public @NotNull NodePackageRef getNodePackageRef() {
    return myPackageRef;
  }

  public @NotNull String getAdditionalRulesDirPath() {
    return myAdditionalRulesDirPath;
  }

  public @NotNull String getExtraOptions() {
    return myExtraOptions;
  }

  public boolean isRunOnSave() {
    return myRunOnSave;
  }

  @Override
  public EslintState withLinterPackage(@NotNull NodePackageRef nodePackage) {
    final var constantPackage = nodePackage.getConstantPackage();
    // Only refs that wrap a constant package are accepted, because the state stores a NodePackage
    // and rebuilds the ref from it.
    assert constantPackage != null : getClass().getSimpleName() + " does not support non-constant package refs";
    // The other settings carry over unchanged into the new state.
    return new EslintState(constantPackage, myAdditionalRulesDirPath, myExtraOptions, myRunOnSave);
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    // Comparing classes rather than using instanceof keeps a subclass instance from being equal to
    // a plain EslintState.
    if (o == null || getClass() != o.getClass()) return false;

    final EslintState state = (EslintState)o;
    return myRunOnSave == state.myRunOnSave &&
           myEslintPackage.equals(state.myEslintPackage) &&
           myAdditionalRulesDirPath.equals(state.myAdditionalRulesDirPath) &&
           myExtraOptions.equals(state.myExtraOptions);
  }

  @Override
  public int hashCode() {
    int result = myEslintPackage.hashCode();
    // These are the same four fields that equals compares, combined with multiplier 31, so equal
    // states hash alike.
    result = 31 * result + myAdditionalRulesDirPath.hashCode();
    result = 31 * result + myExtraOptions.hashCode();
    result = 31 * result + (myRunOnSave ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    return "EslintState{" +
           "myEslintPackage=" + myEslintPackage +
           ", myAdditionalRulesDirPath=" + myAdditionalRulesDirPath +
           ", myExtraOptions=" + myExtraOptions +
           ", myRunOnSave=" + myRunOnSave +
           '}';
  }
}
