/*
 * Adds one row whose text follows the quota manager's lastRefill flow while the given scope is
 * active.
 */
package com.intellij.ml.llm.core.chat.ui

import com.intellij.ml.llm.core.quota.QuotaManager
import com.intellij.ui.dsl.builder.Row
import kotlinx.coroutines.CoroutineScope

class AIAssistantUIDialogCreateCenterPanelResultClosure1x7x2(private val scope: CoroutineScope, private val quotaManager: QuotaManager) : (Row) -> Unit {
    override fun invoke(row: Row) {
        // The row starts empty and shows the flow's value once collection begins in scope.
        row.text("").bindText(scope, quotaManager.lastRefill)
    }
}
