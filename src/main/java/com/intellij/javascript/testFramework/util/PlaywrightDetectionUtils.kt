/*
 * Reports whether a JS file imports the Playwright test package at top level, through either
 * require or an ES6 import.
 */
package com.intellij.javascript.testFramework.util

import com.intellij.lang.javascript.psi.JSFile

object PlaywrightDetectionUtils {
    const val PLAYWRIGHT_TEST_PACKAGE_NAME: String = "@playwright/test"

    @JvmStatic
    fun hasPlaywrightPackageImport(jsFile: JSFile): Boolean {
        return PackageImportsUtil.findTopLevelPackageImport(jsFile, PLAYWRIGHT_TEST_PACKAGE_NAME) != null
    }
}
