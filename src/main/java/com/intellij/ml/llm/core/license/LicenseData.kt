/*
 * Holds a license's product code, id, paid-up date and grace period in days.
 */
package com.intellij.ml.llm.core.license

import java.util.Date

internal data class LicenseData(val productCode: String,
                                 val licenseId: String,
                                 val paidUpTo: Date,
                                 val gracePeriodDays: Int)
