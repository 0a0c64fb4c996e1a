/*
 * Reruns the failed tests of a JavaScript test console. It collects the failed leaf tests from the
 * results model and turns their location URLs into JSTestLocation values. A subclass builds the
 * run state, which is then wrapped in a run profile. The init block must store the properties and
 * set the model before getFailedTests can see any results.
 */
package com.intellij.javascript.testing.runConfiguration

import com.intellij.execution.Executor
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.testframework.AbstractTestProxy
import com.intellij.execution.testframework.TestFrameworkRunningModel
import com.intellij.execution.testframework.actions.AbstractRerunFailedTestsAction
import com.intellij.execution.testframework.sm.runner.ui.SMTRunnerConsoleView
import com.intellij.javascript.nodejs.execution.AbstractNodeTargetRunProfile
import com.intellij.javascript.testing.JsTestConsoleProperties
import com.intellij.openapi.diagnostic.Logger

abstract class JSRerunFailedTestsAction(consoleView: SMTRunnerConsoleView, consoleProperties: JsTestConsoleProperties) : AbstractRerunFailedTestsAction(consoleView) {
  private val consoleProperties: JsTestConsoleProperties

  init {
    this.consoleProperties = consoleProperties
    init(consoleProperties)
    // The cast assumes the results viewer implements TestFrameworkRunningModel; any other viewer
    // throws ClassCastException.
    this.setModel(consoleView.resultsViewer as TestFrameworkRunningModel)
  }

  override fun getRunProfile(environment: ExecutionEnvironment): MyRunProfile? {
    val config = consoleProperties.getConfiguration()
    // Only Node target run profiles are handled; any other configuration leaves no profile to
    // rerun.
    if (config !is AbstractNodeTargetRunProfile) {
      return null
    }
    // The state is created once here, and the anonymous profile returns that same instance for
    // every executor and environment.
    val state = createRunProfileState(config, environment) ?: return null
    return object : MyRunProfile(config) {
      override fun getState(executor: Executor, env: ExecutionEnvironment): RunProfileState {
        return state
      }
    }
  }

  /**
   * Subclasses build a state, typically carrying getFailedTestLocations(), or return null to
   * cancel the rerun.
   */
  abstract fun createRunProfileState(config: AbstractNodeTargetRunProfile, environment: ExecutionEnvironment): AbstractJSTestRunProfileState?

  fun getFailedTestLocations(): List<JSTestLocation> {
    // Suites and tests whose URLs fail to parse are dropped, so the list can be shorter than the
    // number of failures.
    return getFailedTests(consoleProperties.getProject()).mapNotNull { toLocation(it) }
  }

  private fun toLocation(test: AbstractTestProxy): JSTestLocation? {
    // Only leaf nodes, meaning individual tests rather than suites, become locations.
    if (!test.isLeaf) {
      return null
    }
    val testLocationUrl = test.getLocationUrl()
    if (testLocationUrl != null) {
      try {
        return JSTestLocation.fromTestLocationUrl(testLocationUrl, consoleProperties.getTargetRun())
      }
      catch (e: Exception) {
        // The error is logged rather than rethrown, so one malformed URL does not stop the other
        // failures from being rerun.
        LOG.warn("Cannot build test coordinates by " + testLocationUrl, e)
      }
    }
    return null
  }

  companion object {
    private val LOG: Logger = Logger.getInstance(JSRerunFailedTestsAction::class.java)
  }
}
