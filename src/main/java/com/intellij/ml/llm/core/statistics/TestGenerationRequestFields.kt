/*
 * Works like the duration builder but also logs the prompt under USER_REQUEST. The list order is
 * duration, prompt, then the outer service's target-element fields, which are computed only when
 * the object is invoked.
 */
package com.intellij.ml.llm.core.statistics

import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.EventPair
import com.intellij.lang.Language
import com.intellij.ml.llm.core.statistics.llmc.USER_REQUEST
import com.intellij.psi.PsiElement

internal class TestGenerationRequestFields(
  private val duration: Long,
  private val prompt: String,
  private val outer: CommonLoggerService,
  private val element: PsiElement,
  private val language: Language,
) : () -> List<EventPair<*>> {
  override fun invoke(): List<EventPair<*>> = listOf(
    EventFields.DurationMs.with(duration),
    USER_REQUEST.with(prompt),
  ) + outer.getTargetElementFields(element, language)
}
