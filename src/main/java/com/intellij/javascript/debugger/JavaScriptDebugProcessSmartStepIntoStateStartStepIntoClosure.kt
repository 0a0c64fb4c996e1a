/*
 * Resolves the function value of an evaluation result, rejecting the promise when the value is not
 * a function; unlike the is-library variant, a thrown result is not checked here.
 */
package com.intellij.javascript.debugger

import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.rejectedPromise
import org.jetbrains.debugger.EvaluateResult
import org.jetbrains.debugger.values.FunctionValue

internal object JavaScriptDebugProcessSmartStepIntoStateStartStepIntoClosure : (EvaluateResult) -> Promise<FunctionValue> {
  override fun invoke(f: EvaluateResult): Promise<FunctionValue> {
    return (f.value as? FunctionValue)?.resolve() ?: rejectedPromise()
  }
}
