/*
 * Action that starts a license recheck; being dumb-aware, it also runs while the IDE indexes.
 */
package com.intellij.ml.llm.core.license

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction

class AIRecheckLicenseAction : DumbAwareAction() {
  override fun actionPerformed(e: AnActionEvent) {
    AILicenseManager.instance.recheckLicense()
  }
}
