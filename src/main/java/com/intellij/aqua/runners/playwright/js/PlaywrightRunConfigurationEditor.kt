/*
 * Edits Playwright run configurations. The generic base form is driven by the package descriptor,
 * the CLI option catalog, the "Playwright" label and the recognized config file names. This
 * subclass adds a test scope component below a separator. It keeps the scope in sync in both
 * directions: reset loads it after the base fields, and apply writes it after them.
 */
package com.intellij.aqua.runners.playwright.js

import com.intellij.aqua.runners.js.core.JsTestRunConfigurationEditor
import com.intellij.aqua.runners.js.core.JsTestRunSettingsBuilder
import com.intellij.javascript.testing.runScope.JsTestRunScopeComponent
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.openapi.project.Project
import com.intellij.util.ui.FormBuilder
import com.intellij.util.ui.UIUtil
import javax.swing.JLabel

class PlaywrightRunConfigurationEditor(project: Project) :
    JsTestRunConfigurationEditor<PlaywrightRunSettings, PlaywrightRunConfiguration>(
            project,
            PlaywrightUtil.PKG_DESCRIPTOR,
            PLAYWRIGHT_CLI_OPTIONS,
            "Playwright",
            PLAYWRIGHT_CONFIG_FILE_NAMES)
    {

    /**
     * The width of the environment variables label, mnemonic removed, is passed so the scope
     * component lines up with the other labeled fields.
     */
    private val scopeComponent =
        JsTestRunScopeComponent(project, JLabel(UIUtil.removeMnemonic(JavaScriptBundle.message("rc.environmentVariables.label"))).preferredSize.width, true)

    override fun customizePanel(builder: FormBuilder): FormBuilder {
        // The base form is built first, so the separator (8 as its spacing argument) and the scope
        // component come after all inherited fields.
        return super.customizePanel(builder).addSeparator(8).addComponent(scopeComponent.component)
    }

    override fun resetEditorFrom(runConfiguration: PlaywrightRunConfiguration) {
        super.resetEditorFrom(runConfiguration)
        // Runs after the base reset so the scope is loaded from the same settings instance.
        scopeComponent.resetEditorFrom(runConfiguration.settings.scope)
    }

    override fun applyEditorTo(runConfiguration: PlaywrightRunConfiguration) {
        // The base apply runs first. The builder below is then taken from the settings it
        // produced, so setting the scope keeps the base's changes.
        super.applyEditorTo(runConfiguration)
        val builder = runConfiguration.settings.builder()
        builder.scope = scopeComponent.scope
        runConfiguration.settings = builder.build()
    }
    /**
     * Each call returns a fresh builder with default values, not one seeded from the current
     * settings.
     */
    override fun createSettingsBuilder(): JsTestRunSettingsBuilder<PlaywrightRunSettings> = PlaywrightRunSettings.Builder()
}
