/*
 * Evaluates an expression inside one Nashorn frame. It gets a support wrapper for the frame's
 * thread, evaluates against the frame's ":scope" and ":this" locals, and turns the raw values into
 * a debugger Value.
 */
@file:JvmName("NashornCallFrameEvaluateContextKt")

package com.intellij.javascript.debugger.nashorn

import com.intellij.debugger.engine.evaluation.EvaluationContext
import com.intellij.debugger.jdi.StackFrameProxyImpl
import com.intellij.javascript.debugger.nashorn.jdi.JdiValueManager
import com.sun.jdi.ObjectReference
import org.jetbrains.debugger.values.Value

internal fun doEvaluate(expression: String, frame: StackFrameProxyImpl, valueManager: JdiValueManager, context: EvaluationContext): Value {
  val threadReference = frame.threadProxy().threadReference
  val debuggerSupport = NashornDebuggerSupportWrapper.get(threadReference, valueManager, context)
  // Both casts throw when a local is missing or is not an object; NashornCallFrameEvaluateContext
  // catches this and rejects its promise.
  val evaluationResult = debuggerSupport.evaluate(expression, frame.visibleValueByName(":scope") as ObjectReference, frame.visibleValueByName(":this") as ObjectReference, context)
  val values = debuggerSupport.getValues(evaluationResult)
  return NashornObject.createValue(threadReference, valueManager, debuggerSupport, values)
}
