package com.intellij.javascript.testing.runScope;

import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

/**
 * Which tests a JavaScript test run configuration runs: all, those in a directory, in a file, one suite or one test.
 */
public enum JsTestRunScopeKind {
  ALL("rc.testRunScope.all"),
  DIRECTORY("rc.testRunScope.directory"),
  TEST_FILE("rc.testRunScope.testFile"),
  SUITE("rc.testRunScope.suite"),
  TEST("rc.testRunScope.test");

  private final String myDisplayNameKey;

  JsTestRunScopeKind(@NotNull String displayNameKey) {
    myDisplayNameKey = displayNameKey;
  }

  public @Nls @NotNull String getDisplayName() {
    return JavaScriptBundle.message(myDisplayNameKey);
  }

  /**
   * The editor of the settings this kind of scope has.
   */
  public @NotNull JsTestRunScopeView createView(@NotNull Project project) {
    return switch (this) {
      case ALL -> new JsAllScopeView();
      case DIRECTORY -> new JsDirectoryScopeView(project);
      case TEST_FILE -> new JsTestFileScopeView(project);
      case SUITE -> new JsSuiteScopeView(project);
      case TEST -> new JsSuiteOrTestScopeView(project,
                                              JavaScriptBundle.message("rc.testOrSuiteScope.test.title"),
                                              JavaScriptBundle.message("rc.testOrSuiteScope.test.label")) {
      };
    };
  }
}
