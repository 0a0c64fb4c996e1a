/*
 * Turns an evaluation result into a resolved function value, rejecting when the evaluation threw
 * or did not produce a function.
 */
package com.intellij.javascript.debugger

import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.rejectedPromise
import org.jetbrains.debugger.EvaluateResult
import org.jetbrains.debugger.values.FunctionValue

internal object JavaScriptDebugProcessSmartStepHandlerIsLibraryFunctionClosure : (EvaluateResult) -> Promise<FunctionValue> {
  override fun invoke(res: EvaluateResult): Promise<FunctionValue> {
    if (res.wasThrown) {
      return rejectedPromise()
    }

    // A non-function value, such as a number or string, rejects instead of resolving.
    val functionValue = res.value as? FunctionValue ?: return rejectedPromise()
    return functionValue.resolve()
  }
}
