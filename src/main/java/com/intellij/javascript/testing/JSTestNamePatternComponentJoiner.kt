/*
 * Joins test name pattern parts with single spaces, adding a trailing space for suites.
 */
package com.intellij.javascript.testing

open class JSTestNamePatternComponentJoiner {
    open fun join(testNamePatternComponents: List<String>, suite: Boolean): String {
        return testNamePatternComponents.joinToString(SPACE) + (if (suite) SPACE else "")
    }

    companion object {
        private const val SPACE = " "
    }
}
