/*
 * Handles the result of an evaluation made while smart-stepping, passing the top frame to the
 * step-into state's match or mismatch handling, then raising a suspended event on the debug event
 * listener when that handling asks for it.
 */
package com.intellij.javascript.debugger

import org.jetbrains.debugger.CallFrame
import org.jetbrains.debugger.EvaluateResult
import org.jetbrains.debugger.SuspendContext
import org.jetbrains.debugger.Vm

/**
 * Decides whether the current frame is the smart step into target (the evaluation yielded "true") and suspends if needed.
 */
internal class JavaScriptDebugProcessSmartStepIntoStateProcessStepIntoFunctionClosure(private val stepIntoState: JavaScriptDebugProcess<*>.SmartStepIntoState,
                                                                                      private val topFrame: CallFrame,
                                                                                      private val target: JavaScriptDebugProcess.SmartStepIntoTarget,
                                                                                      private val vm: Vm,
                                                                                      private val process: JavaScriptDebugProcess<*>,
                                                                                      private val context: SuspendContext) : (EvaluateResult?) -> Unit {
  override fun invoke(currentMethodRuntimeInfo: EvaluateResult?) {
    val needsSuspend: Boolean
    // Only a result that did not throw and whose value string is exactly "true" counts as a match;
    // a null result, a thrown result or a value such as "false" or "1" all go to processMismatch.
    if (currentMethodRuntimeInfo != null && !currentMethodRuntimeInfo.wasThrown && currentMethodRuntimeInfo.value.valueString == "true") {
      needsSuspend = stepIntoState.processMatch(topFrame)
    }
    else {
      needsSuspend = stepIntoState.processMismatch(target, topFrame, vm)
    }
    // When processMatch or processMismatch returns false, this closure raises no suspended event.
    if (needsSuspend) {
      process.debugEventListener.suspended(context)
    }
  }
}
