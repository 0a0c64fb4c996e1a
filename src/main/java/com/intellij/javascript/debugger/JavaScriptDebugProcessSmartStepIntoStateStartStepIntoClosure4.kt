/*
 * Starts a smart step into once the variant is ready: records the target on the step-into state,
 * clears the process's last call frame, then steps the active VM in.
 */
package com.intellij.javascript.debugger

import org.jetbrains.debugger.CallFrame
import org.jetbrains.debugger.StepAction
import org.jetbrains.debugger.SuspendContextView

internal class JavaScriptDebugProcessSmartStepIntoStateStartStepIntoClosure4(private val stepIntoState: JavaScriptDebugProcess<*>.SmartStepIntoState,
                                                                             private val variant: FunctionStepIntoVariant,
                                                                             private val equalityObject: Any,
                                                                             private val topFrame: CallFrame,
                                                                             private val process: JavaScriptDebugProcess<*>,
                                                                             private val contextView: SuspendContextView) : (Unit) -> Unit {
  override fun invoke(ignored: Unit) {
    // The target keeps the top frame's line from the moment the step starts.
    stepIntoState.target = JavaScriptDebugProcess.SmartStepIntoTarget(variant, equalityObject, topFrame.line, false)
    process.lastCallFrame = null
    // Setting the target and clearing the frame happen first, so both are in place before the VM
    // runs and can stop again.
    process.continueVm(contextView.activeVm, StepAction.IN)
  }
}
