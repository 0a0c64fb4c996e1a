/*
 * Application-wide switch that reads "isAllowed" under the "AIAssistant" OS registry config and
 * disables AI Assistant only when that value is explicitly false.
 */
package com.intellij.ml.llm.core

import com.intellij.ml.llm.core.grazieAPI.OsRegistryConfig
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

class RegistryKillSwitch : AIAssistantKillSwitch {
  override fun getLevel(project: Project?): AIAssistantKillSwitch.Level = service<MyService>().isAllowed

  @Service(Service.Level.APP)
  private class MyService {
    /**
     * Lazy, so the registry is read once per application run, and later registry edits go unseen
     * until restart.
     */
    val isAllowed: AIAssistantKillSwitch.Level by lazy {
      val registryConfig = OsRegistryConfig.getInstance("AIAssistant")
      // isTrue is nullable, and both a missing value (null) and true mean allowed.
      if (registryConfig.isTrue("isAllowed") != false) {
        AIAssistantKillSwitch.Level.Allowed
      } else {
        AIAssistantKillSwitch.Level.OSRegistry
      }
    }
  }
}
