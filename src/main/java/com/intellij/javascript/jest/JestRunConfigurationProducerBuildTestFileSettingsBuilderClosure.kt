/*
 * Configures a JsTestRunScope builder for a single test file: it sets the TEST_FILE kind, then
 * uses the context file's path as that file.
 */
package com.intellij.javascript.jest

import com.intellij.javascript.testing.runScope.JsTestRunScope
import com.intellij.javascript.testing.runScope.JsTestRunScopeKind

internal class JestRunConfigurationProducerBuildTestFileSettingsBuilderClosure(private val context: JestRunConfigurationProducer.Context)
  : (JsTestRunScope.Builder) -> Unit {
  override fun invoke(it: JsTestRunScope.Builder) {
    it.kind(JsTestRunScopeKind.TEST_FILE)
    it.testFilePath(context.file.path)
  }
}
