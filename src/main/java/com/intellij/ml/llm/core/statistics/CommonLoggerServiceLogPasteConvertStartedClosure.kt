/*
 * Produces the fields for a paste-convert start event when invoke is called: the runtime classes
 * of both languages, the pasted snippet's length, and the mechanism that detected the pasted
 * language.
 */
package com.intellij.ml.llm.core.statistics

import com.intellij.internal.statistic.eventLog.events.EventPair
import com.intellij.ml.llm.intentions.conversion.language.LanguageDetectionMechanism
import com.intellij.ml.llm.intentions.conversion.language.PasteConvertLanguage

internal class CommonLoggerServiceLogPasteConvertStartedClosure(
  private val fileLanguage: PasteConvertLanguage,
  private val pastedLanguage: PasteConvertLanguage,
  private val pastedSnippet: String,
  private val detectionMechanism: LanguageDetectionMechanism
) : () -> List<EventPair<*>> {

    override fun invoke(): List<EventPair<*>> {
        return listOf(
            FILE_LANG.with(fileLanguage::class.java),
            PASTED_SNIPPET_LANG.with(pastedLanguage::class.java),
            PASTED_SNIPPET_LENGTH.with(pastedSnippet.length),
            LANG_DETECTION_MECHANISM.with(detectionMechanism),
        )
    }

}
