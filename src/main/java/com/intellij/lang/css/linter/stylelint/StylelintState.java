/*
 * Holds the immutable Stylelint settings: the package, the config file path and the glob of files
 * to lint. The default constructor uses an empty package, an empty path and the CSS-only pattern.
 * withLinterPackage returns a copy with a new package rather than mutating. equals and hashCode
 * cover the three settings; the package ref is derived from the package and is left out.
 */
package com.intellij.lang.css.linter.stylelint;

import com.intellij.javascript.nodejs.util.NodePackage;
import com.intellij.javascript.nodejs.util.NodePackageRef;
import com.intellij.lang.javascript.linter.JSNpmLinterState;

import org.jetbrains.annotations.NotNull;

public class StylelintState implements JSNpmLinterState<StylelintState> {
  final static String FILES_PATTERN_DEFAULT = "**/*.{css}";
  /**
   * This pattern also covers JavaScript and TypeScript sources, e.g. a.tsx matches it but not the
   * CSS-only default.
   */
  final static String FILES_PATTERN_DEFAULT_WITH_JS = "**/*.{css,js,jsx,ts,tsx}";

  private final @NotNull NodePackage myStylelintPackage;
  private final @NotNull NodePackageRef myPackageRef;
  private final @NotNull String myConfigFilePath;

  private final @NotNull String myFilesPattern;

  public StylelintState() {
    this(new NodePackage(""), "", FILES_PATTERN_DEFAULT);
  }

  public StylelintState(@NotNull NodePackage stylelintPackage, @NotNull String configFilePath, @NotNull String filesPattern) {
    myStylelintPackage = stylelintPackage;
    // The ref is built from the package here, so it always matches myStylelintPackage.
    myPackageRef = NodePackageRef.create(stylelintPackage);
    myConfigFilePath = configFilePath;
    myFilesPattern = filesPattern;
  }

  public @NotNull NodePackage getStylelintPackage() {
    return myStylelintPackage;
  }

  @Override
  public @NotNull NodePackageRef getNodePackageRef() {
    return myPackageRef;
  }

  public @NotNull String getConfigFilePath() {
    return myConfigFilePath;
  }

  public @NotNull String getFilesPattern() {
    return myFilesPattern;
  }

  @Override
  public StylelintState withLinterPackage(@NotNull NodePackageRef nodePackage) {
    final var constantPackage = nodePackage.getConstantPackage();
    // Only refs with a constant package can be stored, since the state keeps a concrete
    // NodePackage; this is checked only by an assertion.
    assert constantPackage != null : getClass().getSimpleName() + " does not support non-constant package refs";
    return new StylelintState(constantPackage, myConfigFilePath, myFilesPattern);
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    final StylelintState state = (StylelintState)o;

    if (!myStylelintPackage.equals(state.myStylelintPackage)) return false;
    if (!myConfigFilePath.equals(state.myConfigFilePath)) return false;
    return myFilesPattern.equals(state.myFilesPattern);
  }

  @Override
  public int hashCode() {
    // The same three fields as equals are combined with the usual multiplier of 31, so equal
    // states hash alike.
    int result = myStylelintPackage.hashCode();
    result = 31 * result + myConfigFilePath.hashCode();
    result = 31 * result + myFilesPattern.hashCode();
    return result;
  }

  @Override
  public String toString() {
    return "StylelintState{" +
           "myStylelintPackage=" + myStylelintPackage +
           ", myConfigFilePath=" + myConfigFilePath +
           ", myFilesPattern=" + myFilesPattern +
           '}';
  }
}
