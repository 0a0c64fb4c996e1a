/*
 * Error handler that swallows any failure, including a null throwable.
 */
package com.intellij.javascript.debugger

internal object JavaScriptDebugProcessSmartStepIntoStateStartStepIntoClosure2 : (Throwable?) -> Unit {
  override fun invoke(throwable: Throwable?) {
    // ignore
  }
}
