/*
 * Registers the Cypress run configuration type under the id JavaScriptTestRunnerCypress with
 * display name Cypress. It also supplies the template from which new Cypress run configurations
 * are copied.
 */
package com.intellij.aqua.runners.cypress

import com.intellij.aqua.runners.js.core.JsTestRunConfiguration
import com.intellij.aqua.runners.js.core.JsTestRunnerConfigurationType
import com.intellij.execution.configurations.ConfigurationTypeUtil
import com.intellij.openapi.project.Project

class CypressConfigurationType :
  JsTestRunnerConfigurationType<CypressRunSettings>("JavaScriptTestRunnerCypress", NAME, AquaRunnersCypressIcons.Cypress) {
  companion object {
    private const val NAME = "Cypress"
    /**
     * Finds the instance registered with the platform, so the type must be registered before this
     * is called.
     */
    fun getInstance(): CypressConfigurationType = ConfigurationTypeUtil.findConfigurationType(CypressConfigurationType::class.java)
  }

  override fun createTemplateConfiguration(project: Project): JsTestRunConfiguration<CypressRunSettings> {
    // The template is named NAME and locates the cypress package through
    // CypressUtil.PKG_DESCRIPTOR.
    return CypressRunConfiguration(project, this, NAME, CypressUtil.PKG_DESCRIPTOR)
  }
}
