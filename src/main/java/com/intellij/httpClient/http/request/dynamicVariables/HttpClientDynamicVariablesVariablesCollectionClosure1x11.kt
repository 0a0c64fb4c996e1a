/*
 * Returns a random upper-case hex string whose length is the single integer argument. Any other
 * argument count makes single() throw, and a non-integer argument fails the cast in asKInteger.
 */
package com.intellij.httpClient.http.request.dynamicVariables

import com.intellij.httpClient.http.request.dynamicVariables.HttpClientDynamicVariableValue.FunctionValue.FunctionContext
import com.intellij.httpClient.http.request.dynamicVariables.HttpClientDynamicVariableValue.ParameterValue

internal object HttpClientDynamicVariablesVariablesCollectionClosure1x11 : (FunctionContext, List<ParameterValue>) -> String {
  override fun invoke(context: FunctionContext, params: List<ParameterValue>): String {
    return randomHexadecimal(params.single().asKInteger())
  }
}
