/*
 * Kill switch that only judges real projects. A null project always passes as Allowed; otherwise
 * getProjectLevel decides.
 */
package com.intellij.ml.llm.core

import com.intellij.openapi.project.Project

interface AIAssistantProjectKillSwitch : AIAssistantKillSwitch {
  fun getProjectLevel(project: Project): AIAssistantKillSwitch.Level
  override fun getLevel(project: Project?): AIAssistantKillSwitch.Level {
    if (project == null) return AIAssistantKillSwitch.Level.Allowed
    return getProjectLevel(project)
  }
}
