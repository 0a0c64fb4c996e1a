/*
 * Before-stop action that does no work and just returns nullPromise() on each call.
 */
package com.intellij.javascript.debugger

import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.nullPromise

internal object JavaScriptDebugProcessBeforeStopActionClosure : () -> Promise<*> {
  override fun invoke(): Promise<*> = nullPromise()
}
