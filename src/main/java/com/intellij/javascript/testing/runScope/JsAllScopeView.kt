/*
 * Scope editor for running all tests. It holds no settings, so resetFrom and applyTo change
 * nothing.
 */
package com.intellij.javascript.testing.runScope

import javax.swing.JComponent
import javax.swing.JPanel

class JsAllScopeView : JsTestRunScopeView() {

  override val component: JComponent
    get() = JPanel()

  override fun resetFrom(scope: JsTestRunScope) {
  }

  override fun applyTo(builder: JsTestRunScope.Builder) {
  }
}
