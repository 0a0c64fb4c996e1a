/*
 * Ignores its nullable Void argument and always returns the LCOV report it was constructed with.
 */
package com.intellij.javascript.debugger.coverage

import com.intellij.javascript.testFramework.coverage.LcovCoverageReport

class WipCoverageReportProcessorConvertCoverageFormatClosure2(private val lcov: LcovCoverageReport) : (Void?) -> LcovCoverageReport {
  override fun invoke(it: Void?): LcovCoverageReport {
    return lcov
  }
}
