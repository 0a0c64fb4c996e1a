/*
 * A run executor subclass that is never applicable to a project or target and is tied to the
 * Playwright.ModifyConfigFile context action id.
 */
package com.intellij.aqua.runners.playwright.js

import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.openapi.project.Project

class ModifyConfigExecutor : DefaultRunExecutor() {
  override fun getId() = "unknown"

  override fun isApplicable(project: Project): Boolean = false

  override fun getContextActionId(): String = "Playwright.ModifyConfigFile"

  override fun isSupportedOnTarget(): Boolean = false
}
