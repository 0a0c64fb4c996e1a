/*
 * A project service that holds the ESLint settings. The package name given at construction decides
 * which npm package the default state looks for; the public constructor uses "eslint", and a
 * subclass may pass another name.
 */
package com.intellij.lang.javascript.linter.eslint;

import com.intellij.javascript.nodejs.util.NodePackage;
import com.intellij.lang.javascript.linter.JSLinterConfiguration;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

/**
 * The project's ESLint settings. ESLint starts turned off; its default package is the project's own "eslint"
 * dependency where it has one.
 */
public class EslintConfiguration extends JSLinterConfiguration<EslintState> {
  /**
   * Used only by getDefaultState, to look up the preferred package.
   */
  private final String myPackageName;

  public EslintConfiguration(@NotNull Project project) {
    this(project, "eslint");
  }

  protected EslintConfiguration(@NotNull Project project, @NotNull String packageName) {
    super(project);
    myPackageName = packageName;
  }

  public static @NotNull EslintConfiguration getInstance(@NotNull Project project) {
    return project.getService(EslintConfiguration.class);
  }

  public boolean isEnabled() {
    return getExtendedState().isEnabled();
  }

  @Override
  protected @NotNull EslintState getDefaultState() {
    // When no preferred package is found, the no-argument state is used. Otherwise the state gets
    // the found package, with its other arguments set to empty strings and false.
    NodePackage eslintPackage = NodePackage.findPreferredPackage(myProject, myPackageName, null);
    if (eslintPackage == null) {
      return new EslintState();
    }
    return new EslintState(eslintPackage, "", "", false);
  }
}
