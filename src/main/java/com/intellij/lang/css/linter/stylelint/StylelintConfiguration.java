package com.intellij.lang.css.linter.stylelint;

import com.intellij.javascript.nodejs.util.NodePackage;
import com.intellij.lang.javascript.linter.JSLinterConfiguration;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

/**
 * The project's Stylelint settings. Stylelint starts turned off; its default package is the project's own
 * "stylelint" dependency where it has one.
 */
public final class StylelintConfiguration extends JSLinterConfiguration<StylelintState> {
  private static final String PACKAGE_NAME = "stylelint";

  public StylelintConfiguration(@NotNull Project project) {
    super(project);
  }

  public static @NotNull StylelintConfiguration getInstance(@NotNull Project project) {
    return project.getService(StylelintConfiguration.class);
  }

  @Override
  protected @NotNull StylelintState getDefaultState() {
    NodePackage stylelintPackage = NodePackage.findPreferredPackage(myProject, PACKAGE_NAME, null);
    if (stylelintPackage == null) {
      return new StylelintState();
    }
    return new StylelintState(stylelintPackage, "", StylelintState.FILES_PATTERN_DEFAULT);
  }
}
