/*
 * Re-runs only the tests that failed in a Vitest run. It builds a new run state from the same
 * configuration, limited to the failed tests' locations, which it takes from the console the
 * action belongs to.
 */
package com.intellij.javascript.testing.vitest

import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.testframework.sm.runner.ui.SMTRunnerConsoleView
import com.intellij.javascript.nodejs.execution.AbstractNodeTargetRunProfile
import com.intellij.javascript.testing.runConfiguration.AbstractJSTestRunProfileState
import com.intellij.javascript.testing.runConfiguration.JSRerunFailedTestsAction

class VitestRerunFailedTestAction(
  consoleView: SMTRunnerConsoleView,
  consoleProperties: VitestConsoleProperties,
) : JSRerunFailedTestsAction(consoleView, consoleProperties) {
  public override fun createRunProfileState(
    configuration: AbstractNodeTargetRunProfile, environment: ExecutionEnvironment,
  ): AbstractJSTestRunProfileState? {
    // For any other kind of run profile, no state is built and null is returned.
    val configuration = configuration as? VitestRunConfiguration ?: return null
    return VitestRunProfileState(configuration, environment, getFailedTestLocations())
  }
}
