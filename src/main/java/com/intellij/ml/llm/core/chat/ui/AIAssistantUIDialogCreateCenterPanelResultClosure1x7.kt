/*
 * Fills a dialog panel group with three labeled rows for quota state, last refill and last quota,
 * each row built by its own closure class.
 */
package com.intellij.ml.llm.core.chat.ui

import com.intellij.ml.llm.core.quota.QuotaManager
import com.intellij.ui.dsl.builder.Panel
import kotlinx.coroutines.CoroutineScope

internal class AIAssistantUIDialogCreateCenterPanelResultClosure1x7(private val scope: CoroutineScope) : (Panel) -> Unit {
  override fun invoke(group: Panel) {
    // One QuotaManager instance is fetched per call and passed, with the scope, to all three row
    // closures.
    val quotaManager = QuotaManager.getInstance()
    group.row("Quota state:", AIAssistantUIDialogCreateCenterPanelResultClosure1x7x1(scope, quotaManager))
    group.row("Last refill:", AIAssistantUIDialogCreateCenterPanelResultClosure1x7x2(scope, quotaManager))
    group.row("Last quota:", AIAssistantUIDialogCreateCenterPanelResultClosure1x7x3(scope, quotaManager))
  }
}
