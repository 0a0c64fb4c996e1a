/*
 * Supplies the event fields for a documentation-generation request as a deferred builder that
 * collects nothing until it is invoked.
 */
package com.intellij.ml.llm.core.statistics

import com.intellij.internal.statistic.eventLog.events.EventPair
import com.intellij.lang.Language
import com.intellij.ml.llm.core.statistics.llmc.LLMEventLogger
import com.intellij.psi.PsiElement

internal class CommonLoggerServiceLogDocumentationGenerationRequestSentClosure2(
  private val body: Any,
  private val service: CommonLoggerService,
  private val element: PsiElement,
  private val language: Language,
) : () -> List<EventPair<*>> {
  /**
   * Chat request parameters from the captured body come first, then the service's target element
   * fields; each call builds a fresh list.
   */
  override fun invoke(): List<EventPair<*>> = buildList {
    addAll(LLMEventLogger.extractChatRequestParameters(null, body))
    addAll(service.getTargetElementFields(element, language))
  }
}
