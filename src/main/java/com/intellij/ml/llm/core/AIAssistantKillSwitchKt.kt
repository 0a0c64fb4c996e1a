/*
 * Combines every registered kill switch into one level, pushes that level into the project's level
 * service, and offers Boolean and throwing checks on top.
 */
@file:JvmName("AIAssistantKillSwitchKt")

package com.intellij.ml.llm.core

import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

fun isAssistantAllowed(project: Project?): Boolean {
  return getAssistantAllowedLevel(project) == AIAssistantKillSwitch.Level.Allowed
}

/**
 * Every extension is queried before picking the first value that is not Allowed. For example,
 * replies of Allowed, UserSetting and JvmFlag give UserSetting, and no extensions give Allowed.
 * Each call also republishes the level for a non-null project.
 */
fun getAssistantAllowedLevel(project: Project?): AIAssistantKillSwitch.Level =
  (AIAssistantKillSwitch.EP_NAME.extensionList
    .map { it.getLevel(project) }
    .firstOrNull { it != AIAssistantKillSwitch.Level.Allowed }
   ?: AIAssistantKillSwitch.Level.Allowed)
    .also { level ->
      project?.service<AIAssistantAllowedLevelService>()?.updateLevel(level)
    }

@Throws(AIAssistantForbiddenException::class)
fun isAssistantAllowedOrThrow(project: Project?) {
  val level = getAssistantAllowedLevel(project)
  if (level == AIAssistantKillSwitch.Level.Allowed) return

  // Project-level causes such as ProjectFile or UserSetting get the project-wide message; all
  // other causes get the machine-wide one.
  if (level.isProjectLevel) {
    throw AIAssistantForbiddenException("Usage of AI Assistant is prohibited by project-wide settings", level)
  } else {
    throw AIAssistantForbiddenException("Usage of AI Assistant is prohibited by machine-wide settings", level)
  }
}
