/*
 * Collects run options as mutable fields before build() turns them into a settings object.
 * Defaults are a project interpreter reference, empty strings, no framework package, default
 * environment data and a default scope. The setters return the builder so calls can chain, as in
 * builder().workingDir(path).build(). Subclasses supply build() and can preload values from
 * existing settings.
 */
package com.intellij.aqua.runners.js.core

import com.intellij.execution.configuration.EnvironmentVariablesData
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef
import com.intellij.javascript.nodejs.util.NodePackage
import com.intellij.javascript.testing.runScope.JsTestRunScope

abstract class JsTestRunSettingsBuilder<Settings : JsTestRunSettings<Settings>>(
  open var interpreterRef: NodeJsInterpreterRef = NodeJsInterpreterRef.createProjectRef(),
  open var nodeOptions: String = "",
  open var frameworkPackage: NodePackage? = null,
  open var configFilePath: String = "",
  open var workingDir: String = "",
  open var cliOptions: String = "",
  open var envData: EnvironmentVariablesData = EnvironmentVariablesData.DEFAULT,
  open var scope: JsTestRunScope = JsTestRunScope.Builder().build()) {

  /**
   * Lets a subclass builder start from existing settings so that builder() round-trips every
   * common field unchanged.
   */
  protected fun copyFrom(settings: Settings) {
    interpreterRef = settings.interpreterRef
    nodeOptions = settings.nodeOptions
    frameworkPackage = settings.frameworkPackage
    configFilePath = settings.configFilePath
    workingDir = settings.workingDir
    cliOptions = settings.cliOptions
    envData = settings.envData
    scope = settings.scope
  }

  fun frameworkPackage(frameworkPackage: NodePackage?): JsTestRunSettingsBuilder<Settings> {
    this.frameworkPackage = frameworkPackage
    return this
  }

  fun configFilePath(configFilePath: String): JsTestRunSettingsBuilder<Settings> {
    this.configFilePath = configFilePath
    return this
  }

  fun workingDir(workingDir: String): JsTestRunSettingsBuilder<Settings> {
    this.workingDir = workingDir
    return this
  }

  fun scope(scope: JsTestRunScope): JsTestRunSettingsBuilder<Settings> {
    this.scope = scope
    return this
  }

  /**
   * The modifier edits a builder derived from the current scope, so scope fields it does not touch
   * are kept.
   */
  fun scope(modifier: (JsTestRunScope.Builder)->Unit): JsTestRunSettingsBuilder<Settings> {
    val scopeBuilder = scope.builder()
    modifier(scopeBuilder)
    scope = scopeBuilder.build()
    return this
  }

  abstract fun build(): Settings

  /**
   * Builds a full settings object on every call and returns that object's string.
   */
  override fun toString(): String = build().toString()
}
