/*
 * Immutable value holder for remaining days, hours and percent, compared by value.
 */
package com.intellij.ml.llm.core.chat.ui

data class RemainedQuotasInfo(val remainedDays: Int, val remainedHours: Int, val remainedPercents: Int)
