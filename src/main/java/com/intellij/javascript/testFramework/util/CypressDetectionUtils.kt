/*
 * Heuristics for spotting Cypress tests: one checks whether a JS file may call a method on the
 * global cy, and the other checks whether a path contains an e2e directory.
 */
package com.intellij.javascript.testFramework.util

import com.intellij.lang.javascript.library.JSLibraryUtil
import com.intellij.lang.javascript.psi.JSFile

object CypressDetectionUtils {
  private const val CYPRESS_GLOBAL_VAR_NAME = "cy"
  private const val CYPRESS_DEFAULT_TESTS_DIR_NAME = "e2e"

  @JvmStatic
  fun mightHasCypressApiCall(jsFile: JSFile): Boolean {
    return JsPsiUtils.mightContainGlobalsMethodCall(jsFile, CYPRESS_GLOBAL_VAR_NAME)
  }

  fun hasDefaultTestsDirInFilePath(filePath: String): Boolean {
    return JSLibraryUtil.containsDirInPath(filePath, CYPRESS_DEFAULT_TESTS_DIR_NAME)
  }
}
