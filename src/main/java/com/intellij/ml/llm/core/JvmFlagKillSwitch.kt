/*
 * Reports the JvmFlag level when the system property noai parses to true, and Allowed otherwise.
 */
package com.intellij.ml.llm.core

import com.intellij.openapi.project.Project

class JvmFlagKillSwitch : AIAssistantKillSwitch {
  override fun getLevel(project: Project?): AIAssistantKillSwitch.Level {
    val hasJvmFlag = try {
      System.getProperty("noai")?.toBoolean() ?: false
    }
    catch (e: Throwable) {
      false
    }
    return if (hasJvmFlag) AIAssistantKillSwitch.Level.JvmFlag else AIAssistantKillSwitch.Level.Allowed
  }
}
