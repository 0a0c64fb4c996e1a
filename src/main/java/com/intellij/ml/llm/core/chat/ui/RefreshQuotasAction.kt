/*
 * Click handler that asks the shared QuotaManager instance to schedule a quota refresh; it keeps
 * no state.
 */
package com.intellij.ml.llm.core.chat.ui

import com.intellij.ml.llm.core.quota.QuotaManager
import java.awt.event.ActionEvent

internal object RefreshQuotasAction : (ActionEvent) -> Unit {
  override fun invoke(event: ActionEvent) {
    QuotaManager.getInstance().scheduleRefresh()
  }
}
