/*
 * Carries detection results from the background read action to the EDT setup step.
 */
package com.intellij.lang.javascript.linter

import com.intellij.javascript.nodejs.PackageJsonData
import com.intellij.lang.javascript.linter.JSLinterGuesser.EnableCase

internal data class JSLintersData(val packageJsonFiles: List<PackageJsonData>, val enableCases: Set<EnableCase>)
