/*
 * Produces the fields for a paste-convert start event. It differs from the length-only variant by
 * recording the full pasted snippet text next to the two language classes and the detection
 * mechanism.
 */
package com.intellij.ml.llm.core.statistics

import com.intellij.internal.statistic.eventLog.events.EventPair
import com.intellij.ml.llm.intentions.conversion.language.LanguageDetectionMechanism
import com.intellij.ml.llm.intentions.conversion.language.PasteConvertLanguage

internal class CommonLoggerServiceLogPasteConvertStartedClosure2(
  private val fileLanguage: PasteConvertLanguage,
  private val pastedLanguage: PasteConvertLanguage,
  private val pastedSnippet: String,
  private val detectionMechanism: LanguageDetectionMechanism
) : () -> List<EventPair<*>> {

    override fun invoke(): List<EventPair<*>> {
        return listOf(
            FILE_LANG.with(fileLanguage::class.java),
            PASTED_SNIPPET_LANG.with(pastedLanguage::class.java),
            PASTED_SNIPPET.with(pastedSnippet),
            LANG_DETECTION_MECHANISM.with(detectionMechanism),
        )
    }

}
