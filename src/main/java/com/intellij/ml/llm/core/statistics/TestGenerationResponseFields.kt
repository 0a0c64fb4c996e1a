/*
 * Lazily builds the fields logged with a test generation response: the duration, the response text
 * under RESPONSE, then the target-element fields from the outer service. Because these are
 * computed on invoke, the element is read at that moment rather than at construction.
 */
package com.intellij.ml.llm.core.statistics

import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.EventPair
import com.intellij.lang.Language
import com.intellij.ml.llm.core.statistics.llmc.RESPONSE
import com.intellij.psi.PsiElement

internal class TestGenerationResponseFields(
  private val duration: Long,
  private val response: String,
  private val outer: CommonLoggerService,
  private val element: PsiElement,
  private val language: Language,
) : () -> List<EventPair<*>> {
  override fun invoke(): List<EventPair<*>> = listOf(
    EventFields.DurationMs.with(duration),
    RESPONSE.with(response),
  ) + outer.getTargetElementFields(element, language)
}
