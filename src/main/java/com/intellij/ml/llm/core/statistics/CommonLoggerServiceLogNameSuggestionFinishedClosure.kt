/*
 * Builds the event fields for a finished name suggestion: the selected name first, then the target
 * element fields, which the service derives from an element class and language rather than an
 * element instance.
 */
package com.intellij.ml.llm.core.statistics

import com.intellij.internal.statistic.eventLog.events.EventPair
import com.intellij.lang.Language
import com.intellij.ml.llm.core.statistics.llmc.LLMEventLogger
import com.intellij.psi.PsiElement

internal class CommonLoggerServiceLogNameSuggestionFinishedClosure(
  private val selected: String,
  private val service: CommonLoggerService,
  private val clazz: Class<PsiElement>,
  private val language: Language,
) : () -> List<EventPair<*>> {
  override fun invoke(): List<EventPair<*>> = listOf(
    LLMEventLogger.SELECTED.with(selected),
  ) + service.getTargetElementFields(clazz, language)
}
