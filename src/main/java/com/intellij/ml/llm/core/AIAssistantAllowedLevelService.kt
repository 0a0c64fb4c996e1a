/*
 * Project service that keeps the latest kill-switch level in a StateFlow, which starts at null
 * until a level is published. updateLevel stores a known level directly. With null, it launches a
 * coroutine in the service scope that calls getAssistantAllowedLevel again and again, and each of
 * those calls feeds its concrete result back into updateLevel. updateLevelForAllProjects starts
 * this re-query for every open project that is not disposed.
 */
package com.intellij.ml.llm.core

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

import kotlin.time.DurationUnit
import kotlin.time.toDuration

@Service(Service.Level.PROJECT)
class AIAssistantAllowedLevelService(private val project: Project, private val scope: CoroutineScope) {
  private val levelState = MutableStateFlow<AIAssistantKillSwitch.Level?>(null)
  val level: StateFlow<AIAssistantKillSwitch.Level?> = levelState.asStateFlow()

  companion object {
    private val LOG = logger<AIAssistantAllowedLevelService>()

    fun updateLevelForAllProjects() {
      ProjectManager.getInstance().openProjects.forEach {
        // Passing null asks for a fresh query instead of setting a value.
        if (!it.isDisposed) it.service<AIAssistantAllowedLevelService>().updateLevel(null)
      }
    }
  }

  init {
    // Starts querying at construction, so observers get a real level soon after the service is
    // created.
    updateLevel(null)
  }


  fun updateLevel(knownLevel: AIAssistantKillSwitch.Level?) {
    if (knownLevel != null) {
      levelState.value = knownLevel
      return
    }
    // Periodically re-query the level; the query itself publishes the result to this service
    scope.launch {
      var allowedLevel = getAssistantAllowedLevel(project)
      LOG.info("Updating AIAssistantKillSwitch level: $allowedLevel")
      while (true) {
        // While the license is still initializing, the next check comes after 10 seconds. Any
        // other level, including Allowed, waits 5 minutes.
        val delayPeriod = if (allowedLevel == AIAssistantKillSwitch.Level.IdeLicenseNotInitialized) 10.toDuration(DurationUnit.SECONDS) else 5.toDuration(DurationUnit.MINUTES)
        if (LOG.isDebugEnabled) {
          LOG.debug("Wait for $delayPeriod before re-checking AIAssistantKillSwitch level")
        }
        // The loop has no exit of its own and runs until the service scope is cancelled.
        delay(delayPeriod)
        allowedLevel = getAssistantAllowedLevel(project)
        LOG.info("Updating AIAssistantKillSwitch level: $allowedLevel")
      }
    }
  }
}
