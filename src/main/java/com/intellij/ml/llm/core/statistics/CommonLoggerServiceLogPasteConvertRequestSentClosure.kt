/*
 * Builds the fields for a paste-convert request event: when invoked, it pairs FILE_LANG and
 * PASTED_SNIPPET_LANG with the runtime classes of the two stored languages, so any two instances
 * of one class log the same value.
 */
package com.intellij.ml.llm.core.statistics

import com.intellij.internal.statistic.eventLog.events.EventPair
import com.intellij.ml.llm.intentions.conversion.language.PasteConvertLanguage

internal class CommonLoggerServiceLogPasteConvertRequestSentClosure(
  private val fileLanguage: PasteConvertLanguage,
  private val pastedLanguage: PasteConvertLanguage
) : () -> List<EventPair<*>> {

    override fun invoke(): List<EventPair<*>> {
        return listOf(
            FILE_LANG.with(fileLanguage::class.java),
            PASTED_SNIPPET_LANG.with(pastedLanguage::class.java),
        )
    }
}
