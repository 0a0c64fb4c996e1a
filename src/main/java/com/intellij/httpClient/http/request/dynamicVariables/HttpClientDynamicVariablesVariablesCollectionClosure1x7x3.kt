/*
 * Returns a random integer from 0 to 1000 inclusive, because nextInt excludes its upper bound. It
 * ignores the context and any arguments, so the same range comes back whatever the call passes.
 */
package com.intellij.httpClient.http.request.dynamicVariables

import com.intellij.httpClient.http.request.dynamicVariables.HttpClientDynamicVariableValue.FunctionValue.FunctionContext
import com.intellij.httpClient.http.request.dynamicVariables.HttpClientDynamicVariableValue.ParameterValue

internal object HttpClientDynamicVariablesVariablesCollectionClosure1x7x3 : (FunctionContext, List<ParameterValue>) -> String {
  override fun invoke(context: FunctionContext, params: List<ParameterValue>): String {
    return HttpClientDynamicVariablesRandomProvider.random.nextInt(0, 1001).toString()
  }
}
