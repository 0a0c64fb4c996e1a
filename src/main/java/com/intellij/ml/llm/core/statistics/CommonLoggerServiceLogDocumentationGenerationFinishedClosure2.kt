/*
 * Callable that builds the event fields for a finished documentation generation: the RESPONSE pair
 * first, followed by whatever target-element fields commonLoggerService derives from the element
 * and language.
 */
package com.intellij.ml.llm.core.statistics

import com.intellij.internal.statistic.eventLog.events.EventPair
import com.intellij.lang.Language
import com.intellij.ml.llm.core.statistics.llmc.RESPONSE
import com.intellij.psi.PsiElement

internal class CommonLoggerServiceLogDocumentationGenerationFinishedClosure2(private val suggestion: String,
                                                                             private val commonLoggerService: CommonLoggerService,
                                                                             private val element: PsiElement,
                                                                             private val language: Language) : () -> List<EventPair<*>?> {
  override fun invoke(): List<EventPair<*>> {
    // Typed as EventPair<*> so the list matches the return type and accepts pairs of any value
    // type.
    val result = arrayListOf<EventPair<*>>(RESPONSE.with(suggestion))
    result.addAll(commonLoggerService.getTargetElementFields(element, language))
    return result
  }
}
