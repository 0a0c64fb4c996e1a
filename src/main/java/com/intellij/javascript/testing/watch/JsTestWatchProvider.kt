/*
 * Declares the extension point contract through which a plugin reads and changes the watch flag of
 * run configurations of one class, matched by that class.
 */
package com.intellij.javascript.testing.watch

import com.intellij.execution.configurations.RunConfiguration
import com.intellij.openapi.extensions.ExtensionPointName

abstract class JsTestWatchProvider<T : RunConfiguration> {
  abstract fun getRunConfigurationClass(): Class<T>

  abstract fun isWatchEnabled(runConfiguration: T): Boolean

  abstract fun setWatchEnabled(runConfiguration: T, enabled: Boolean)

  companion object {
    val EP_NAME: ExtensionPointName<JsTestWatchProvider<*>> =
      ExtensionPointName.create("JavaScript.testWatchProvider")
  }
}
