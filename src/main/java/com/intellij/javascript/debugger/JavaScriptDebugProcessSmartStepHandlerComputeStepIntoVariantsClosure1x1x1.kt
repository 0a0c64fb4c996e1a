/*
 * Adds a step-into variant to the shared result list only when its function was found not to be
 * library code.
 */
package com.intellij.javascript.debugger

internal class JavaScriptDebugProcessSmartStepHandlerComputeStepIntoVariantsClosure1x1x1(private val result: MutableList<FunctionStepIntoVariant>, private val variant: FunctionStepIntoVariant) : (Boolean) -> Unit {
  override fun invoke(isLibrary: Boolean) {
    if (!isLibrary) {
      result.add(variant)
    }
  }
}
