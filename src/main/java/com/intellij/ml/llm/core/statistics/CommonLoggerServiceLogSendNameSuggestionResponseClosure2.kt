/*
 * Builds the fields for a name-suggestion response that also records the response text: the
 * duration and RESPONSE come first, then the receiver's target-element fields for the element and
 * language.
 */
package com.intellij.ml.llm.core.statistics

import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.EventPair
import com.intellij.lang.Language
import com.intellij.ml.llm.core.statistics.llmc.RESPONSE
import com.intellij.psi.PsiElement

internal class CommonLoggerServiceLogSendNameSuggestionResponseClosure2(
  private val duration: Long,
  private val response: String,
  private val receiver: CommonLoggerService,
  private val element: PsiElement,
  private val language: Language
) : () -> List<EventPair<*>> {

    override fun invoke(): List<EventPair<*>> {
        // This has the same shape as the closure without text, with RESPONSE placed after the
        // duration; for example, duration 350 and response "count" give those two pairs before the
        // element fields.
        return (
          listOf(
            EventFields.DurationMs.with(duration),
            RESPONSE.with(response)
          ) + receiver.getTargetElementFields(element, language)
         )
    }

}
