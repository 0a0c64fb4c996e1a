/*
 * Edits a Cypress run configuration with the shared JS test-runner form, set up with the cypress
 * package, its CLI options and its config file names. A test-file scope selector is appended below
 * a separator. Reset copies the stored scope into the selector. Apply runs the base editor first,
 * then rebuilds the settings from their builder with a new scope, so the base editor's changes are
 * kept.
 */
package com.intellij.aqua.runners.cypress

import com.intellij.aqua.runners.js.core.JsTestRunConfigurationEditor
import com.intellij.aqua.runners.js.core.JsTestRunSettingsBuilder
import com.intellij.javascript.testing.runScope.JsTestRunScope
import com.intellij.javascript.testing.runScope.JsTestRunScopeKind
import com.intellij.javascript.testing.runScope.JsTestRunScopeView
import com.intellij.openapi.project.Project
import com.intellij.util.ui.FormBuilder

class CypressRunConfigurationEditor(project: Project) :
  JsTestRunConfigurationEditor<CypressRunSettings, CypressRunConfiguration>(
    project,
    CypressUtil.PKG_DESCRIPTOR,
    CYPRESS_CLI_OPTIONS,
    "Cypress",
    CYPRESS_CONFIG_FILE_NAMES,
    false,
  ) {
  private val scopeKindView: JsTestRunScopeView = JsTestRunScopeKind.TEST_FILE.createView(project)

  override fun customizePanel(builder: FormBuilder): FormBuilder {
    return super.customizePanel(builder)
      .addSeparator(8)
      .addComponent(scopeKindView.component)
  }

  override fun resetEditorFrom(runConfiguration: CypressRunConfiguration) {
    super.resetEditorFrom(runConfiguration)
    scopeKindView.resetFrom(runConfiguration.settings.scope)
  }

  override fun applyEditorTo(runConfiguration: CypressRunConfiguration) {
    super.applyEditorTo(runConfiguration)
    val builder = runConfiguration.settings.builder()
    // The scope kind is always TEST_FILE; the view fills in the rest of the builder.
    builder.scope = JsTestRunScope.Builder(JsTestRunScopeKind.TEST_FILE).also(scopeKindView::applyTo).build()
    runConfiguration.settings = builder.build()
  }

  override fun createSettingsBuilder(): JsTestRunSettingsBuilder<CypressRunSettings> {
    // A fresh builder with default values, handed to the base editor.
    return CypressRunSettings.Builder()
  }
}
