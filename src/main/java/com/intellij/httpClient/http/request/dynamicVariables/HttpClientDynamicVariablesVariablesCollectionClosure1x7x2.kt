/*
 * Returns a random integer from 0 up to but excluding the first argument, e.g. 3 gives 0, 1 or 2.
 * A bound of zero or below returns "42" instead of reaching nextInt, which would reject the empty
 * range.
 */
package com.intellij.httpClient.http.request.dynamicVariables

import com.intellij.httpClient.http.request.dynamicVariables.HttpClientDynamicVariableValue.FunctionValue.FunctionContext
import com.intellij.httpClient.http.request.dynamicVariables.HttpClientDynamicVariableValue.ParameterValue

internal object HttpClientDynamicVariablesVariablesCollectionClosure1x7x2 : (FunctionContext, List<ParameterValue>) -> String {
  override fun invoke(context: FunctionContext, params: List<ParameterValue>): String {
    val to: Int = params[0].asKInteger()
    return if (to <= 0) {
      "42"
    }
    else {
      HttpClientDynamicVariablesRandomProvider.random.nextInt(0, to).toString()
    }
  }
}
