package com.intellij.httpClient.http.request.debug

import com.intellij.execution.testframework.sm.runner.SMTRunnerConsoleProperties
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutorImpl
import com.intellij.httpClient.http.request.run.RunHttpRequestProfileState
import com.intellij.httpClient.http.request.run.config.HttpRequestExecutionConfig
import com.intellij.httpClient.http.request.run.config.HttpRequestRunConfiguration
import com.intellij.openapi.project.Project

/**
 * Runs the requests of a configuration started with the Debug executor: the requests are sent in
 * debug mode.
 */
class DebugHttpRequestProfileState(
  project: Project,
  settings: HttpRequestRunConfiguration.Settings,
  config: HttpRequestExecutionConfig,
  properties: SMTRunnerConsoleProperties,
  substitutor: HttpRequestVariableSubstitutorImpl,
) : RunHttpRequestProfileState(project, settings, config, properties, substitutor) {
  override val isDebugMode: Boolean
    get() = true
}
