/*
 * Holds the coverage directory path reported for a Vitest run.
 */
package com.intellij.javascript.testing.vitest.coverage

data class VitestCoverageConfig(val remoteCoverageDirectory: String)
