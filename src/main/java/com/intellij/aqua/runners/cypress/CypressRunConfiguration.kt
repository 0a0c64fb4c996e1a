/*
 * Defines the Cypress run configuration. It holds a CypressRunSettings value, persists it to and
 * from XML through CypressUtil, validates it there, and provides its editor and the run state that
 * launches the tests. As a Node debug configuration it resolves the Node interpreter from the
 * settings. Console properties are built here from the terminal-console and target-run choices
 * passed in by callers. Their last flag is set only for the coverage executor.
 */
package com.intellij.aqua.runners.cypress

import com.intellij.aqua.runners.js.core.JsTestRunConfiguration
import com.intellij.coverage.CoverageExecutor
import com.intellij.execution.Executor
import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.testframework.sm.runner.SMTRunnerConsoleProperties
import com.intellij.javascript.debugger.execution.RemoteUrlMappingBean
import com.intellij.javascript.nodejs.debug.NodeDebugRunConfiguration
import com.intellij.javascript.nodejs.execution.NodeTargetRun
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter
import com.intellij.javascript.nodejs.util.NodePackageDescriptor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.util.SmartList
import org.jdom.Element

class CypressRunConfiguration(
  project: Project,
  factory: ConfigurationFactory,
  name: String,
  packageDescriptor: NodePackageDescriptor,
) : JsTestRunConfiguration<CypressRunSettings>(project, factory, name, packageDescriptor), NodeDebugRunConfiguration {

  /**
   * Starts from default settings; readConfiguration and the editor replace the whole object
   * instead of changing it in place.
   */
  override var settings: CypressRunSettings = CypressRunSettings.Builder().build()

  val mappings: List<RemoteUrlMappingBean> = SmartList<RemoteUrlMappingBean>()

  /**
   * Nullable, since the stored interpreter reference may resolve to no interpreter in this
   * project.
   */
  override fun getInterpreter(): NodeJsInterpreter? = settings.interpreterRef.resolve(project)

  override fun createConfigurationEditor(): CypressRunConfigurationEditor {
    return CypressRunConfigurationEditor(this.project)
  }

  override fun getState(executor: Executor, environment: ExecutionEnvironment): RunProfileState {
    // Every run gets a new profile state, with an empty list as its third argument.
    return CypressRunProfileState(this, environment, emptyList())
  }

  override fun createTestConsoleProperties(executor: Executor): SMTRunnerConsoleProperties {
    // The standard test-runner path uses the regular console and no target run.
    return createTestConsoleProperties(executor, false, null)
  }

  fun createTestConsoleProperties(
    executor: Executor,
    withTerminalConsole: Boolean,
    targetRun: NodeTargetRun?,
  ): CypressConsoleProperties {
    // The last argument is true only when the executor is a CoverageExecutor.
    return CypressConsoleProperties(this, executor, withTerminalConsole, targetRun, executor is CoverageExecutor)
  }

  override fun readConfiguration(element: Element) {
    settings = CypressUtil.readXml(element)
  }

  override fun writeConfiguration(element: Element) {
    CypressUtil.writeXml(element, settings)
  }

  override fun checkConfiguration() {
    CypressUtil.checkRunConfiguration(this)
  }

  override fun isPreferredOver(otherRc: RunConfiguration, sourceElement: PsiElement): Boolean {
    // Always true, so this configuration is preferred over any other configuration created from
    // the same source element.
    return true
  }
}
