/*
 * Defers the building of the test-generation finished event's fields: invoke hands the success
 * flag, receiver, PSI element and language to CommonLoggerService.logTestGenerationFinishedGetData
 * and returns its list as is.
 */
package com.intellij.ml.llm.core.statistics

import com.intellij.internal.statistic.eventLog.events.EventPair
import com.intellij.lang.Language
import com.intellij.psi.PsiElement

internal class CommonLoggerServiceLogTestGenerationFinishedClosure (
  private val succeed: Boolean,
  private val receiver: CommonLoggerService,
  private val element: PsiElement,
  private val language: Language
) : () -> List<EventPair<*>> {
    override fun invoke(): List<EventPair<*>> {
        // The helper is called on the class, not on the receiver, so the receiver has to be passed
        // in as an argument.
        return CommonLoggerService.logTestGenerationFinishedGetData(
          succeed,
          receiver,
          element,
          language
        )
    }

}
