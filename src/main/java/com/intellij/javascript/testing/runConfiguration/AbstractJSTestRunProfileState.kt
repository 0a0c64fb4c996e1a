/*
 * Works out which test files, which name pattern and which short console labels a JavaScript test
 * run uses. Whenever the list of failed tests is non-empty, it takes priority over the run scope,
 * which is how a rerun of failed tests narrows the run. getTestFilePaths turns local paths into
 * target values through the NodeTargetRun. getTestNamePattern builds the name filter with a joiner
 * that subclasses can replace. The two folding methods shorten the same data into placeholder
 * text.
 */
package com.intellij.javascript.testing.runConfiguration

import com.intellij.execution.target.value.TargetValue
import com.intellij.javascript.nodejs.debug.NodeCommandLineOwner
import com.intellij.javascript.nodejs.execution.NodeBaseRunProfileState
import com.intellij.javascript.nodejs.execution.NodeTargetRun
import com.intellij.javascript.testing.JSTestNamePatternComponentJoiner
import com.intellij.javascript.testing.JSTestRunnerUtil
import com.intellij.javascript.testing.runScope.JsTestRunScope
import com.intellij.javascript.testing.runScope.JsTestRunScopeKind
import com.intellij.openapi.project.Project
import com.intellij.util.PathUtil

abstract class AbstractJSTestRunProfileState(protected val failedTests: List<JSTestLocation>) : NodeBaseRunProfileState, NodeCommandLineOwner {
  fun getTestFilePaths(scope: JsTestRunScope, targetRun: NodeTargetRun): List<TargetValue<String>> {
    if (failedTests.isNotEmpty()) {
      // Each failed test adds its own file path, so a file with several failures appears once per
      // failure.
      return failedTests.map { targetRun.path(it.localTestFilePath) }
    }
    if (scope.kind == JsTestRunScopeKind.DIRECTORY) {
      val value: TargetValue<String> = targetRun.path(scope.testDirectoryPath)
      // The target platform's separator is appended, so "/p/tests" becomes "/p/tests/" on a Unix
      // target.
      return listOf(TargetValue.map(value, fun(it: String): String {
        return it + targetRun.request.targetPlatform.platform.fileSeparator
      }))
    }
    if (scope.kind == JsTestRunScopeKind.TEST_FILE || scope.kind == JsTestRunScopeKind.SUITE || scope.kind == JsTestRunScopeKind.TEST) {
      return listOf(targetRun.path(scope.testFilePath))
    }
    // Any other scope kind yields no paths.
    return emptyList()
  }

  open fun createTestNamePatternComponentJoiner(): JSTestNamePatternComponentJoiner {
    return JSTestNamePatternComponentJoiner()
  }

  fun getTestNamePattern(project: Project, scope: JsTestRunScope): String? {
    if (!failedTests.isEmpty()) {
      // Each failed test contributes its list of nested names, and all of them are merged into one
      // pattern.
      val namePatterns = failedTests.map { it.testNames }
      return JSTestRunnerUtil.getTestsPattern(namePatterns, createTestNamePatternComponentJoiner(), false)
    }
    if (scope.kind == JsTestRunScopeKind.SUITE || scope.kind == JsTestRunScopeKind.TEST) {
      return JSTestRunnerUtil.buildTestNamesPattern(project, scope.testFilePath, scope.testNames,
                                                   createTestNamePatternComponentJoiner(),
                                                   scope.kind == JsTestRunScopeKind.SUITE)
    }
    // Null means no name filtering, for example when a DIRECTORY or TEST_FILE scope runs without
    // failed tests.
    return null
  }

  fun getTestNamePatternForFolding(scope: JsTestRunScope): String {
    // The non-null assertion throws when there are no failed tests and the scope is neither SUITE
    // nor TEST. With names ["math","adds"] and three failed tests, the result is "math.adds|...".
    val anyTestName = failedTests.firstOrNull()?.testNames ?: when (scope.kind) {
      JsTestRunScopeKind.SUITE, JsTestRunScopeKind.TEST -> scope.testNames
      else -> null
    }!!
    return anyTestName.joinToString(".") + (if (failedTests.size > 1) "|..." else "")
  }

  fun getFoldingPlaceholderForTestPaths(testPaths: List<TargetValue<String>>, kind: JsTestRunScopeKind): String? {
    val value = testPaths.firstOrNull() ?: return null
    val it = value.getLocalValue()
    // The Kotlin assert runs only when JVM assertions are enabled. blockingGet(0) expects the
    // local value to be resolved already.
    assert(it.isSucceeded)
    val anyTestPath = it.blockingGet(0)!!
    // The slash marks a directory only when the scope, not a failure list, produced the path. For
    // two paths "/p/a.test.js" and "/p/b.test.js", the result is "a.test.js ...".
    val directorySuffix = if (failedTests.isEmpty() && kind == JsTestRunScopeKind.DIRECTORY) "/" else ""
    return PathUtil.getFileName(anyTestPath) + directorySuffix + (if (testPaths.size > 1) " ..." else "")
  }
}
