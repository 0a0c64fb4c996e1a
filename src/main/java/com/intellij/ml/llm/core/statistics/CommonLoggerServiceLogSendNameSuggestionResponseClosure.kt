/*
 * Builds the fields for a name-suggestion response event: the elapsed duration under
 * EventFields.DurationMs, then the target-element fields that the receiver computes for the PSI
 * element and language at invoke time.
 */
package com.intellij.ml.llm.core.statistics

import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.EventPair
import com.intellij.lang.Language
import com.intellij.psi.PsiElement

internal class CommonLoggerServiceLogSendNameSuggestionResponseClosure(
  private val duration: Long,
  private val receiver: CommonLoggerService,
  private val element: PsiElement,
  private val language: Language
) : () -> List<EventPair<*>> {

    override fun invoke(): List<EventPair<*>> {
        // The duration is passed through unchanged, so the caller must supply it in milliseconds.
        return (
          listOf(EventFields.DurationMs.with(duration))
           + receiver.getTargetElementFields(element, language)
         )
    }

}
