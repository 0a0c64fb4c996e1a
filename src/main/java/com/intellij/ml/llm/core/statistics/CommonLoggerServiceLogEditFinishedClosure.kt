/*
 * Builds the event fields reported when an edit finishes: the suggestion text as the response
 * field, followed by the target element's fields for the given language.
 */
package com.intellij.ml.llm.core.statistics

import com.intellij.internal.statistic.eventLog.events.EventPair
import com.intellij.lang.Language
import com.intellij.ml.llm.core.statistics.llmc.RESPONSE
import com.intellij.psi.PsiElement

internal class CommonLoggerServiceLogEditFinishedClosure(
  private val suggestion: String,
  private val service: CommonLoggerService,
  private val element: PsiElement,
  private val language: Language,
) : () -> List<EventPair<*>> {
  override fun invoke(): List<EventPair<*>> {
    // A mutable list is needed here because the element fields are appended after the response
    // pair.
    val result = arrayListOf<EventPair<*>>(RESPONSE.with(suggestion))
    result.addAll(service.getTargetElementFields(element, language))
    return result
  }
}
