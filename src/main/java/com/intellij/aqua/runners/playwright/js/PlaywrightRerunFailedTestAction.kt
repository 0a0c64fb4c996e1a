/*
 * Reruns only the tests that failed in a finished Playwright run. The inherited action gathers the
 * failed test locations. This subclass wraps them in a PlaywrightRunProfileState, so the new run
 * is limited to those tests.
 */
package com.intellij.aqua.runners.playwright.js

import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.testframework.sm.runner.ui.SMTRunnerConsoleView
import com.intellij.javascript.nodejs.execution.AbstractNodeTargetRunProfile
import com.intellij.javascript.testing.runConfiguration.AbstractJSTestRunProfileState
import com.intellij.javascript.testing.runConfiguration.JSRerunFailedTestsAction

class PlaywrightRerunFailedTestAction(consoleView: SMTRunnerConsoleView, consoleProperties: PlaywrightConsoleProperties) :
    JSRerunFailedTestsAction(consoleView, consoleProperties) {
    /**
     * A non-Playwright configuration gets null. A Playwright one gets a state carrying
     * getFailedTestLocations(), whereas a normal launch through getState passes an empty list.
     */
    override fun createRunProfileState(configuration: AbstractNodeTargetRunProfile, environment: ExecutionEnvironment): AbstractJSTestRunProfileState? {
        return if (configuration is PlaywrightRunConfiguration) {
            PlaywrightRunProfileState(configuration, environment, getFailedTestLocations())
        } else {
            null
        }
    }
}
