/*
 * Finds the script that defines a function value, using the script manager of the suspend
 * context's active VM and returning that lookup promise as is.
 */
package com.intellij.javascript.debugger

import org.jetbrains.concurrency.Promise
import org.jetbrains.debugger.Script
import org.jetbrains.debugger.values.FunctionValue

internal class JavaScriptDebugProcessSmartStepHandlerIsLibraryFunctionClosure2(private val context: JavaScriptSuspendContext) : (FunctionValue) -> Promise<Script> {
  override fun invoke(functionValue: FunctionValue): Promise<Script> {
    return context.activeVm.scriptManager.getScript(functionValue)
  }
}
