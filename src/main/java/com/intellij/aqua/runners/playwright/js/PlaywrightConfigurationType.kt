/*
 * Registers the Playwright JavaScript test runner type under a fixed id and the shared NAME, and
 * builds its template configuration.
 */
package com.intellij.aqua.runners.playwright.js

import com.intellij.aqua.runners.js.core.JsTestRunConfiguration
import com.intellij.aqua.runners.js.core.JsTestRunnerConfigurationType
import com.intellij.openapi.project.Project

internal class PlaywrightConfigurationType : JsTestRunnerConfigurationType<PlaywrightRunSettings>(
  "JavaScriptTestRunnerPlaywright",
  NAME,
  AquaRunnersPlaywrightJSIcons.Playwright
) {
  /**
   * Each template takes NAME as its name and PlaywrightUtil.PKG_DESCRIPTOR as its package
   * descriptor.
   */
  override fun createTemplateConfiguration(project: Project): JsTestRunConfiguration<PlaywrightRunSettings> {
    return PlaywrightRunConfiguration(
      project,
      this,
      NAME,
      PlaywrightUtil.PKG_DESCRIPTOR,
    )
  }
}
