/*
 * Configures a JsTestRunScope builder for a directory run: it sets the DIRECTORY kind, then uses
 * the context file's path as the test directory.
 */
package com.intellij.javascript.jest

import com.intellij.javascript.testing.runScope.JsTestRunScope
import com.intellij.javascript.testing.runScope.JsTestRunScopeKind

internal class JestRunConfigurationProducerBuildDirectorySettingsClosure2(private val context: JestRunConfigurationProducer.Context)
  : (JsTestRunScope.Builder) -> Unit {
  override fun invoke(it: JsTestRunScope.Builder) {
    it.kind(JsTestRunScopeKind.DIRECTORY)
    it.testDirectoryPath(context.file.path)
  }
}
