/*
 * Extension contract that reports what blocks the assistant. isProjectLevel separates project-wide
 * causes from machine-wide ones.
 */
package com.intellij.ml.llm.core

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

interface AIAssistantKillSwitch {
  enum class Level(val isProjectLevel: Boolean) {
    /**
     * Allowed is the value that the aggregation treats as not blocked.
     */
    Allowed(true),
    JvmFlag(false),
    OSRegistry(false),
    Agreement(false),
    IdeLicense(false),
    IdeLicenseNotInitialized(false),
    RemDev(false),
    ProjectFile(true),
    UserSetting(true)
  }
  fun getLevel(project: Project?): Level

  companion object {
    val EP_NAME = ExtensionPointName<AIAssistantKillSwitch>("com.intellij.assistantKillSwitch")
  }
}
