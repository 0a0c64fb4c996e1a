/*
 * Builds the run state for rerunning failed Jest tests by combining the Jest run configuration,
 * its Jest package and the failed test locations into a JestRunProfileState.
 */
package com.intellij.javascript.jest

import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.testframework.sm.runner.ui.SMTRunnerConsoleView
import com.intellij.javascript.nodejs.execution.AbstractNodeTargetRunProfile
import com.intellij.javascript.testing.runConfiguration.AbstractJSTestRunProfileState
import com.intellij.javascript.testing.runConfiguration.JSRerunFailedTestsAction

class JestRerunFailedTestAction(consoleView: SMTRunnerConsoleView,
                                consoleProperties: JestConsoleProperties) : JSRerunFailedTestsAction(consoleView, consoleProperties) {
  override fun createRunProfileState(configuration: AbstractNodeTargetRunProfile, environment: ExecutionEnvironment): AbstractJSTestRunProfileState? {
    // A profile that is not a JestRunConfiguration yields null, so no state is built for it.
    val runConfiguration = configuration as? JestRunConfiguration ?: return null
    val jestPackage = runConfiguration.jestPackage
    // The state receives the locations of the tests that failed.
    return JestRunProfileState(runConfiguration, environment, jestPackage, getFailedTestLocations())
  }
}
