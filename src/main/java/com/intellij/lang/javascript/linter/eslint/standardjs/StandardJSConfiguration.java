package com.intellij.lang.javascript.linter.eslint.standardjs;

import com.intellij.lang.javascript.linter.eslint.EslintConfiguration;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

/**
 * The project's StandardJS settings: ESLint's settings over the "standard" package, which runs ESLint with its
 * own fixed rules.
 */
public final class StandardJSConfiguration extends EslintConfiguration {
  public StandardJSConfiguration(@NotNull Project project) {
    super(project, "standard");
  }

  public static @NotNull StandardJSConfiguration getInstance(@NotNull Project project) {
    return project.getService(StandardJSConfiguration.class);
  }
}
