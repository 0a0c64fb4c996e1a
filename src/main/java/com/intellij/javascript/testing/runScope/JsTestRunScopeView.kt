package com.intellij.javascript.testing.runScope

import javax.swing.JComponent

/**
 * The editor of one kind of test run scope: shows a scope's settings and writes the edited ones into a builder.
 */
abstract class JsTestRunScopeView {
  abstract val component: JComponent

  abstract fun resetFrom(scope: JsTestRunScope)

  abstract fun applyTo(builder: JsTestRunScope.Builder)
}
