/*
 * Suite-scope editor that passes suite-specific popup title and label strings to the shared
 * file-plus-name form.
 */
package com.intellij.javascript.testing.runScope

import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.openapi.project.Project

class JsSuiteScopeView(project: Project)
  : JsSuiteOrTestScopeView(project,
                           JavaScriptBundle.message("rc.testOrSuiteScope.suite.title"),
                           JavaScriptBundle.message("rc.testOrSuiteScope.suite.label"))
