/*
 * Runs the shared ESLint fix action for StandardJS, taking its settings from the project's
 * StandardJS configuration instead of ESLint's.
 */
package com.intellij.lang.javascript.linter.eslint.standardjs;

import com.intellij.lang.javascript.linter.JSLinterConfiguration;
import com.intellij.lang.javascript.linter.eslint.EsLintFixAction;
import com.intellij.lang.javascript.linter.eslint.EslintState;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

/**
 * Runs StandardJS's fixes over a set of JavaScript files.
 */
public final class StandardJSFixAction extends EsLintFixAction {
  public StandardJSFixAction() {
    // Passes the tool name "StandardJS" to the shared ESLint fix action.
    super("StandardJS", true);
  }

  @Override
  protected @NotNull JSLinterConfiguration<EslintState> getConfiguration(final @NotNull Project project) {
    // This is a project service, so every use in one project reads the same configuration.
    return StandardJSConfiguration.getInstance(project);
  }
}
