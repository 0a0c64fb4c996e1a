/*
 * Holds an immutable snapshot of the run options shared by all frameworks, each copied once from
 * the builder at construction.
 */
package com.intellij.aqua.runners.js.core

import com.intellij.execution.configuration.EnvironmentVariablesData
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef
import com.intellij.javascript.nodejs.util.NodePackage
import com.intellij.javascript.testing.runScope.JsTestRunScope

abstract class JsTestRunSettings<Settings : JsTestRunSettings<Settings>>(builder: JsTestRunSettingsBuilder<Settings>) {
  val interpreterRef: NodeJsInterpreterRef = builder.interpreterRef
  val nodeOptions: String = builder.nodeOptions
  val frameworkPackage: NodePackage? = builder.frameworkPackage
  val configFilePath: String = builder.configFilePath
  val workingDir: String = builder.workingDir
  val cliOptions: String = builder.cliOptions
  val envData: EnvironmentVariablesData = builder.envData
  val scope: JsTestRunScope = builder.scope

  /**
   * Returns a builder preloaded for making a modified copy; the self-typed parameter makes its
   * build() return the concrete settings subtype.
   */
  abstract fun builder(): JsTestRunSettingsBuilder<Settings>
}
