/*
 * Holds the settings of a Vitest test run as an immutable value object, which can only be created
 * through its nested Builder. To change settings, a caller copies the current values into a
 * Builder, edits it and builds a new instance, either by hand with builder() or in one step with
 * modify(). The Builder's defaults give an empty configuration, with a project interpreter
 * reference and a default run scope.
 */
package com.intellij.javascript.testing.vitest

import com.intellij.execution.configuration.EnvironmentVariablesData
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef
import com.intellij.javascript.nodejs.util.NodePackage
import com.intellij.javascript.testing.runScope.JsTestRunScope

/**
 * The private constructor means Builder.build() is the only way to get an instance, so every
 * property is read once from a builder and never changes afterwards.
 */
class VitestRunSettings private constructor(builder: Builder) {
  val interpreterRef: NodeJsInterpreterRef = builder.interpreterRef
  val nodeOptions: String = builder.nodeOptions
  val vitestPackage: NodePackage? = builder.vitestPackage
  val configFilePath: String = builder.configFilePath
  val workingDir: String = builder.workingDir
  val vitestOptions: String = builder.vitestOptions
  val envData: EnvironmentVariablesData = builder.envData
  val scope: JsTestRunScope = builder.scope

  /**
   * Fills a new Builder with this instance's current values, so edits made to the builder leave
   * this object as it was.
   */
  fun builder(): Builder = Builder(interpreterRef, nodeOptions, vitestPackage,
                                   configFilePath, workingDir, vitestOptions,
                                   envData, scope)

  /**
   * Copy, edit, rebuild: the lambda changes only the temporary builder, and the caller gets a new
   * settings object while this one stays untouched.
   */
  fun modify(modifier: (builder: Builder) -> Unit): VitestRunSettings {
    val builder = builder()
    modifier(builder)
    return builder.build()
  }

  override fun toString(): String {
    return "interpreter=$interpreterRef, " +
           "nodeOptions=$nodeOptions, " +
           "pkg=$vitestPackage, " +
           "configFile=$configFilePath, " +
           "workingDir=$workingDir, " +
           "vitestOptions=$vitestOptions, " +
           "env=$envData, " +
           "scope=$scope"
  }

  /**
   * Each parameter has a default, so Builder() alone gives empty strings, no package, default
   * environment variables and a default scope; only some properties have chained setters, and the
   * others are set by assigning the var directly.
   */
  class Builder(
    var interpreterRef: NodeJsInterpreterRef = NodeJsInterpreterRef.createProjectRef(),
    var nodeOptions: String = "",
    var vitestPackage: NodePackage? = null,
    var configFilePath: String = "",
    var workingDir: String = "",
    var vitestOptions: String = "",
    var envData: EnvironmentVariablesData = EnvironmentVariablesData.DEFAULT,
    var scope: JsTestRunScope = JsTestRunScope.Builder().build()
  ) {
    fun vitestPackage(vitestPackage: NodePackage?): Builder {
      this.vitestPackage = vitestPackage
      return this
    }

    fun configFilePath(configFilePath: String): Builder {
      this.configFilePath = configFilePath
      return this
    }

    fun workingDir(workingDir: String): Builder {
      this.workingDir = workingDir
      return this
    }

    fun scope(scope: JsTestRunScope): Builder {
      this.scope = scope
      return this
    }

    /**
     * Starts from a builder of the current scope rather than an empty one, so the lambda only
     * needs to change the scope fields it cares about.
     */
    fun scope(modifier: (builder: JsTestRunScope.Builder) -> Unit): Builder {
      val builder = scope.builder()
      modifier(builder)
      scope = builder.build()
      return this
    }

    fun build(): VitestRunSettings = VitestRunSettings(this)

    /**
     * Builds a throwaway settings object to reuse its formatting, so both classes print the same
     * text.
     */
    override fun toString(): String = build().toString()
  }
}
