/*
 * Run configuration for Playwright tests. It keeps all user options in one PlaywrightRunSettings
 * value, and that value is replaced whole rather than edited in place. Reading, writing and
 * validation are delegated to PlaywrightUtil. The editor swaps in new settings built from a
 * builder. At launch, getState makes a profile state with no test filter, and the console
 * properties are created here with or without a terminal console.
 */
package com.intellij.aqua.runners.playwright.js

import com.intellij.aqua.runners.js.core.JsTestRunConfiguration
import com.intellij.aqua.runners.js.core.JsTestRunConfigurationEditor
import com.intellij.execution.Executor
import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.testframework.sm.runner.SMTRunnerConsoleProperties
import com.intellij.javascript.nodejs.NodeCommandLineUtil
import com.intellij.javascript.nodejs.debug.NodeDebugRunConfiguration
import com.intellij.javascript.nodejs.execution.NodeTargetRun
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter
import com.intellij.javascript.nodejs.util.NodePackageDescriptor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import org.jdom.Element

class PlaywrightRunConfiguration(
    project: Project,
    factory: ConfigurationFactory,
    name: String,
    packageDescriptor: NodePackageDescriptor
) : JsTestRunConfiguration<PlaywrightRunSettings>(
    project, factory, name, packageDescriptor
), NodeDebugRunConfiguration {

    /**
     * Starts from an empty builder's defaults. readConfiguration and the editor's applyEditorTo
     * each assign a new instance instead of changing this one.
     */
    override var settings: PlaywrightRunSettings = PlaywrightRunSettings.Builder().build()

    /**
     * Resolved from the stored reference on each call and may be null when the reference cannot be
     * resolved for this project.
     */
    override fun getInterpreter(): NodeJsInterpreter? = settings.interpreterRef.resolve(project)
    /**
     * The port is parsed from the nodeOptions text, so the port written by the user in the Node
     * options is the one the debugger is told about.
     */
    override fun getConfiguredDebugPort(): Int = NodeCommandLineUtil.findDebugPort(settings.nodeOptions)

    override fun createConfigurationEditor(): JsTestRunConfigurationEditor<PlaywrightRunSettings, PlaywrightRunConfiguration> =
        PlaywrightRunConfigurationEditor(project)

    /**
     * The empty list means no failed-test filter; the rerun action passes its collected locations
     * instead.
     */
    override fun getState(executor: Executor, environment: ExecutionEnvironment): RunProfileState =
        PlaywrightRunProfileState(this, environment, emptyList())

    /**
     * Returns true for every other configuration and source element without inspecting them.
     */
    override fun isPreferredOver(otherRc: RunConfiguration, sourceElement: PsiElement): Boolean = true

    /**
     * The public path always uses the default console (false) and no target run (null).
     */
    override fun createTestConsoleProperties(executor: Executor): SMTRunnerConsoleProperties =
        createTestConsoleProperties(executor, false, null)

    /**
     * Internal overload for callers in this module that need a terminal console or a specific Node
     * target run.
     */
    internal fun createTestConsoleProperties(executor: Executor, withTerminalConsole: Boolean, targetRun: NodeTargetRun?): PlaywrightConsoleProperties =
        PlaywrightConsoleProperties(this, executor, withTerminalConsole, targetRun)

    /**
     * Settings are replaced entirely by what PlaywrightUtil parses from the element; nothing from
     * the previous settings is merged.
     */
    override fun readConfiguration(element: Element) {
        settings = PlaywrightUtil.readXml(element)
    }

    override fun writeConfiguration(element: Element) {
        PlaywrightUtil.writeXml(element, settings)
    }

    override fun checkConfiguration() {
        PlaywrightUtil.checkRunConfiguration(this)
    }
}
