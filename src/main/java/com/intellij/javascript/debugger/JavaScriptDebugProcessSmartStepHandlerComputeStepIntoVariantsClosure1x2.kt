/*
 * Ignores the list it receives and returns the shared result list, so the chain yields whatever
 * earlier steps added to it.
 */
package com.intellij.javascript.debugger

internal class JavaScriptDebugProcessSmartStepHandlerComputeStepIntoVariantsClosure1x2(private val result: MutableList<FunctionStepIntoVariant>) : (List<FunctionStepIntoVariant>) -> MutableList<FunctionStepIntoVariant> {
  override fun invoke(ignored: List<FunctionStepIntoVariant>): MutableList<FunctionStepIntoVariant> {
    return result
  }
}
