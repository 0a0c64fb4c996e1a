/*
 * Changes a debuggee variable by evaluating an assignment in the given context, then asks the
 * context to refresh once that evaluation settles.
 */
package com.intellij.javascript.debugger

import org.jetbrains.concurrency.Promise
import org.jetbrains.debugger.EvaluateContext
import org.jetbrains.debugger.ValueModifier
import org.jetbrains.debugger.Variable
import org.jetbrains.debugger.VariableImpl
import org.jetbrains.debugger.values.Value
import java.util.Collections

internal class MyValueModifier : ValueModifier {
  /**
   * The new value text is spliced into "name=value" as is; on success a VariableImpl is given the
   * result as its forced value.
   */
  override fun setValue(variable: Variable, newValue: String, evaluateContext: EvaluateContext): Promise<*> {
    val promise = evaluateContext
      .evaluate(variable.name + '=' + newValue)
      .then { result ->
        if (variable is VariableImpl) {
          variable.forceValue(result.value)
        }
      }
    return evaluateContext.refreshOnDone(promise)
  }

  override fun setValue(variable: Variable, newValue: Value, evaluateContext: EvaluateContext): Promise<*> {
    // The value is passed as the binding "a" instead of being turned into text, so the assignment
    // uses the value object itself.
    return evaluateContext.refreshOnDone(evaluateContext.evaluate("${variable.name}= a", Collections.singletonMap("a", newValue), false))
  }

  /**
   * Reading a value through this modifier isn't supported.
   */
  override fun evaluateGet(variable: Variable, evaluateContext: EvaluateContext) = throw UnsupportedOperationException()
}
