/*
 * Adds the trial quota block to a panel from one RemainedQuotasInfo fixed at construction: a label
 * with the percent of credits left, a full-width bar showing that same percent, and a comment
 * saying when the period ends. Each invoke adds the same three rows in that order.
 */
package com.intellij.ml.llm.core.chat.ui

import com.intellij.ml.llm.LLMBundle
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.DslComponentProperty
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.VerticalComponentGap
import javax.swing.JProgressBar
import kotlin.math.sign

internal class AIAssistantUIUtilTrialRemainedPanelClosure(private val quotasInfo: RemainedQuotasInfo) : (Panel) -> Unit {
  override fun invoke(panel: Panel): Unit = with(panel){
    row {
      label(LLMBundle.message("statusbar.balloon.trial.tokensLeft", quotasInfo.remainedPercents))
    }
    row {
      cell(JProgressBar(0, 100))
        .align(AlignX.FILL)
        .applyToComponent {
          // The percent from getRemainedQuotasPercent is already clamped to 0..100, the bar's
          // range.
          value = quotasInfo.remainedPercents
          putClientProperty(DslComponentProperty.VERTICAL_COMPONENT_GAP, VerticalComponentGap(false, false))
        }
    }
    row {
      // exactly one day left is shown as 24 hours; otherwise a partial day counts as a whole one
      comment(when {
                quotasInfo.remainedDays == 1 && quotasInfo.remainedHours == 0 -> LLMBundle.message("statusbar.balloon.trial.endsInHours",
                                                                                            24)
                // For example, 2 days 5 hours gives 2 + 1 = 3 days, while 3 days 0 hours stays 3.
                quotasInfo.remainedDays > 0 -> LLMBundle.message("statusbar.balloon.trial.endsInDays",
                                                                 quotasInfo.remainedDays + quotasInfo.remainedHours.sign)
                // Under one day, 1 hour gets its own message and 0 hours falls to the else branch.
                quotasInfo.remainedHours == 1 -> LLMBundle.message("statusbar.balloon.trial.endsInOneHour")
                else -> LLMBundle.message("statusbar.balloon.trial.endsInHours", quotasInfo.remainedHours)
              })
    }
  }
}
