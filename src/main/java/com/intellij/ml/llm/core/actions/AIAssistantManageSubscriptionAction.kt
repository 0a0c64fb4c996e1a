/*
 * Opens a fixed subscription-management link in the browser; it needs no project, so it works in
 * dumb mode and updates on a background thread.
 */
package com.intellij.ml.llm.core.actions

import com.intellij.ide.BrowserUtil
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction

class AIAssistantManageSubscriptionAction : DumbAwareAction() {
  override fun actionPerformed(e: AnActionEvent) {
    BrowserUtil.browse(ManageSubscriptionUrl)
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  companion object {
    val ManageSubscriptionUrl: String = "https://jb.gg/aimanage"
  }
}
