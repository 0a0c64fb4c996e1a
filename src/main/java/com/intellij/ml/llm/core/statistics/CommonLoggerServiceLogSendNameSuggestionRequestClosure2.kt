/*
 * Builds the fields for a name-suggestion request: the original name as USER_REQUEST and the
 * context string, followed by the target-element fields that the CommonLoggerService receiver
 * derives from the PSI element and language.
 */
package com.intellij.ml.llm.core.statistics

import com.intellij.internal.statistic.eventLog.events.EventPair
import com.intellij.lang.Language
import com.intellij.ml.llm.core.statistics.llmc.LLMEventLogger
import com.intellij.ml.llm.core.statistics.llmc.USER_REQUEST
import com.intellij.psi.PsiElement

internal class CommonLoggerServiceLogSendNameSuggestionRequestClosure2(
  private val originalName: String,
  private val context: String,
  private val receiver: CommonLoggerService,
  private val element: PsiElement,
  private val language: Language
) : () -> List<EventPair<*>> {

    override fun invoke(): List<EventPair<*>> {
        // List concatenation keeps the two fixed pairs first and appends the receiver's fields in
        // their own order; the receiver is asked only when invoke runs.
        return (
          listOf(
            USER_REQUEST.with(originalName),
            LLMEventLogger.CONTEXT.with(context)
          ) + receiver.getTargetElementFields(element, language)
        )
    }

}
