/*
 * Supplies the test-generation finished fields exactly as the closure without the suffix does,
 * handing all four stored values to CommonLoggerService.logTestGenerationFinishedGetData when
 * invoked.
 */
package com.intellij.ml.llm.core.statistics

import com.intellij.internal.statistic.eventLog.events.EventPair
import com.intellij.lang.Language
import com.intellij.psi.PsiElement

internal class CommonLoggerServiceLogTestGenerationFinishedClosure2 (
  private val succeed: Boolean,
  private val receiver: CommonLoggerService,
  private val element: PsiElement,
  private val language: Language
) : () -> List<EventPair<*>> {

    override fun invoke(): List<EventPair<*>> {
        // Any change to the finished-event fields belongs in the shared helper, which keeps both
        // closures in step.
        return CommonLoggerService.logTestGenerationFinishedGetData(
          succeed,
          receiver,
          element,
          language
        )
    }

}
