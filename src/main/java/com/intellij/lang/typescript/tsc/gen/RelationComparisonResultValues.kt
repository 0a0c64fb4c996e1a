/*
 * Holds relation comparison result bits; Succeeded through ReportsUnreliable are 1, 2, 4, 8 and
 * 16.
 */
package com.intellij.lang.typescript.tsc.gen

object RelationComparisonResultValues {

    val Succeeded = 1
    val Failed = 2
    val Reported = 4
    val ReportsUnmeasurable = 8
    val ReportsUnreliable = 16
    /**
     * Equals 8 or 16 = 24.
     */
    val ReportsMask = ReportsUnmeasurable or ReportsUnreliable

}
