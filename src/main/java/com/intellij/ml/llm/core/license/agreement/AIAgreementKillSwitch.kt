/*
 * Maps AI agreement acceptance to a kill-switch level. MyService holds whether the latest
 * agreement is accepted in a state flow, and getLevel reads that held value. When
 * AgreementListener hears a status change, it refreshes the flag and then has every project
 * recompute its allowed level.
 */
package com.intellij.ml.llm.core.license.agreement

import com.intellij.ml.llm.core.AIAssistantAllowedLevelService
import com.intellij.ml.llm.core.AIAssistantKillSwitch
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import kotlinx.coroutines.flow.MutableStateFlow

internal class AIAgreementKillSwitch : AIAssistantKillSwitch {
  override fun getLevel(project: Project?): AIAssistantKillSwitch.Level {
    val isAllowed = service<MyService>().isAllowed.value
    return if (isAllowed) AIAssistantKillSwitch.Level.Allowed
    else AIAssistantKillSwitch.Level.Agreement
  }

  @Service
  class MyService {
    /**
     * Set once when the service is created and unchanged until update() runs, so getLevel can
     * return an outdated answer until then.
     */
    val isAllowed = MutableStateFlow(isAccepted())

    private fun isAccepted(): Boolean = AiAgreementManager.getInstance().isLatestAIAgreementAccepted()

    fun update() {
      // The flag is set before the per-project recompute so that any getLevel call made during the
      // recompute sees the new value.
      isAllowed.value = isAccepted()
      AIAssistantAllowedLevelService.updateLevelForAllProjects()
    }
  }

  class AgreementListener : AIAgreementListener {
    override fun statusChanged() {
      service<MyService>().update()
    }
  }
}
