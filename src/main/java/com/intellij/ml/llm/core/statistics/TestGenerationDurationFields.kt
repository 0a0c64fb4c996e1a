/*
 * Builds the event fields for a test generation duration lazily. Invoking the object yields the
 * duration in milliseconds, followed by the target-element fields that the outer service computes
 * for the element and language at that moment.
 */
package com.intellij.ml.llm.core.statistics

import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.EventPair
import com.intellij.lang.Language
import com.intellij.psi.PsiElement

internal class TestGenerationDurationFields(
  private val duration: Long,
  private val outer: CommonLoggerService,
  private val element: PsiElement,
  private val language: Language,
) : () -> List<EventPair<*>> {
  override fun invoke(): List<EventPair<*>> = listOf(
    EventFields.DurationMs.with(duration),
  ) + outer.getTargetElementFields(element, language)
}
