/*
 * Configures how a Cypress test run is shown: the test tree options, how test locations are
 * resolved for navigation, and which console renders the output. Each setIfUndefined default
 * applies only where the option has no value yet, and the tree is keyed by test ids rather than
 * names. When withTerminalConsole is true, output goes to a terminal console instead of the
 * standard test console.
 */
package com.intellij.aqua.runners.cypress

import com.intellij.execution.Executor
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.testframework.sm.runner.SMTestLocator
import com.intellij.execution.ui.ConsoleView
import com.intellij.javascript.nodejs.execution.NodeTargetRun
import com.intellij.javascript.testFramework.navigation.JSTestLocationProvider
import com.intellij.javascript.testing.JsTestConsoleProperties
import com.intellij.terminal.TerminalExecutionConsole

class CypressConsoleProperties(
  configuration: CypressRunConfiguration,
  executor: Executor,
  private val withTerminalConsole: Boolean,
  private val targetRun: NodeTargetRun?,
  private val addInstallMissingDependencyLink: Boolean,
) : JsTestConsoleProperties(configuration, "CypressJavaScriptTestRunner", executor, targetRun) {
  /**
   * One locator per properties object, returned on every getTestLocator call.
   */
  private val locator = JSTestLocationProvider(true)

  init {
    setUsePredefinedMessageFilter(false)
    setIfUndefined(HIDE_PASSED_TESTS, false)
    setIfUndefined(HIDE_IGNORED_TEST, true)
    setIfUndefined(SCROLL_TO_SOURCE, true)
    setIfUndefined(SELECT_FIRST_DEFECT, true)
    setIdBasedTestTree(true)
    isPrintTestingStartedTime = false
  }

  override fun getTestLocator(): SMTestLocator {
    return locator
  }

  /**
   * The cast holds because the constructor only accepts a CypressRunConfiguration.
   */
  override fun getConfiguration(): CypressRunConfiguration = super.getConfiguration() as CypressRunConfiguration

  override fun createConsole(): ConsoleView {
    return if (withTerminalConsole) {
      // Terminal console attaches without its own process-termination handling
      object : TerminalExecutionConsole(project, null) {
        override fun attachToProcess(processHandler: ProcessHandler) {
          super.attachToProcess(processHandler, false)
        }
      }
    }
    else {
      super.createConsole()
    }
  }
}
