/*
 * Stores a resolved function value on the step-into variant as its runtime method info, replacing
 * any earlier value.
 */
package com.intellij.javascript.debugger

import org.jetbrains.debugger.values.FunctionValue

internal class JavaScriptDebugProcessSmartStepIntoStateStartStepIntoClosure3(private val variant: FunctionStepIntoVariant) : (FunctionValue) -> Unit {
  override fun invoke(functionValue: FunctionValue) {
    variant.runtimeMethodInfo = functionValue
  }
}
