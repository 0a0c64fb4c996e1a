/*
 * Sets up how a Playwright test run appears in the test console. Display defaults are applied once
 * in the constructor. A shared JS location provider handles navigation from tests to source.
 * Runner output is parsed by a converter that also produces duration inlays. The
 * withTerminalConsole flag decides whether the console is terminal-style or the one inherited from
 * JsTestConsoleProperties. PlaywrightRunConfiguration builds these properties and passes in that
 * flag and the optional Node target run.
 */
package com.intellij.aqua.runners.playwright.js

import com.intellij.aqua.runners.playwright.js.duration.PlaywrightTestDurationInlayProducer
import com.intellij.execution.Executor
import com.intellij.execution.testframework.TestConsoleProperties
import com.intellij.execution.testframework.sm.runner.OutputToGeneralTestEventsConverter
import com.intellij.execution.testframework.sm.runner.SMTestLocator
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.ui.ConsoleView
import com.intellij.javascript.nodejs.execution.NodeTargetRun
import com.intellij.javascript.testFramework.navigation.JSTestLocationProvider
import com.intellij.javascript.testing.JsTestConsoleProperties
import com.intellij.terminal.TerminalExecutionConsole

class PlaywrightConsoleProperties(
    configuration: PlaywrightRunConfiguration,
    executor: Executor,
    private val withTerminalConsole: Boolean,
    targetRun: NodeTargetRun?,
) : JsTestConsoleProperties(configuration,/* testFrameworkName = */ "PlaywrightJavaScriptTestRunner", executor, targetRun) {
    /**
     * One provider per properties object, handed out by getTestLocator; the true argument is
     * passed through unchanged.
     */
    private val locator = JSTestLocationProvider(true)

    /**
     * setIfUndefined fills a toggle only when it has no stored value yet, so a user's saved
     * choices (such as showing ignored tests) survive. The plain assignments are reapplied on
     * every construction.
     */
    init {
        isUsePredefinedMessageFilter = false
        setIfUndefined(HIDE_PASSED_TESTS, false)
        setIfUndefined(HIDE_IGNORED_TEST, true)
        setIfUndefined(SCROLL_TO_SOURCE, true)
        setIfUndefined(SELECT_FIRST_DEFECT, true)
        isIdBasedTestTree = true
        isPrintTestingStartedTime = false
    }

    override fun getTestLocator(): SMTestLocator {
        return locator as SMTestLocator
    }

    /**
     * The cast holds because the constructor accepts only a PlaywrightRunConfiguration and hands
     * it to the superclass.
     */
    override fun getConfiguration(): PlaywrightRunConfiguration {
        return super.getConfiguration() as PlaywrightRunConfiguration
    }

    /**
     * The testFrameworkName parameter is not used. The converter is built from the passed
     * properties, which must be a JsTestConsoleProperties or the cast throws.
     */
    override fun createTestEventsConverter(testFrameworkName: String, consoleProperties: TestConsoleProperties): OutputToGeneralTestEventsConverter {
        return PlaywrightTestDurationInlayProducer(consoleProperties as JsTestConsoleProperties)
    }

    override fun createConsole(): ConsoleView {
        return if (withTerminalConsole) {
            object : TerminalExecutionConsole(project, null) {
                /**
                 * Every attach is routed to the two-argument overload with false, whatever the
                 * caller would otherwise pass.
                 */
                override fun attachToProcess(processHandler: ProcessHandler) {
                    super.attachToProcess(processHandler, false)
                }
            }
        } else {
            super.createConsole()
        }
    }
}
