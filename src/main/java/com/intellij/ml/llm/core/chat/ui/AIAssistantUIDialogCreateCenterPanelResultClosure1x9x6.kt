/*
 * Adds a quota refresh button to a row; it captures no scope or dialog, so it is a singleton
 * object.
 */
package com.intellij.ml.llm.core.chat.ui

import com.intellij.ui.dsl.builder.Row

internal object AIAssistantUIDialogCreateCenterPanelResultClosure1x9x6 : (Row) -> Unit {
  override fun invoke(row: Row) {
    row.button("Refresh Quotas", RefreshQuotasAction)
  }
}
