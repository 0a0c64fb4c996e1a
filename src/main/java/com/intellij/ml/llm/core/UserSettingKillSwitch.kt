/*
 * Maps the project's LLM on/off setting to a kill-switch level. The nested listener makes the
 * allowed-level service recompute whenever those project settings change, which keeps the cached
 * level in step with the setting.
 */
package com.intellij.ml.llm.core

import com.intellij.ml.llm.core.settings.LLMProjectSettingsListener
import com.intellij.ml.llm.core.settings.LLMProjectSettingsManager
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

class UserSettingKillSwitch : AIAssistantProjectKillSwitch {
  override fun getProjectLevel(project: Project): AIAssistantKillSwitch.Level {
    // The setting is read again on every call rather than cached here, so it always matches the
    // current settings.
    return if (LLMProjectSettingsManager.getInstance(project).isTurnedOn()) {
      AIAssistantKillSwitch.Level.Allowed
    } else {
      AIAssistantKillSwitch.Level.UserSetting
    }
  }

  class ProjectSettingsListener(val project: Project) : LLMProjectSettingsListener {
    override fun settingsChanged() {
      // Passes null, as the file-based switch does, to ask for a full re-evaluation of the level.
      project.service<AIAssistantAllowedLevelService>().updateLevel(null)
    }
  }
}
