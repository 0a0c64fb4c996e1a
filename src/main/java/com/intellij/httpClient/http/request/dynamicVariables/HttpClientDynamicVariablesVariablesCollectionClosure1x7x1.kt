/*
 * Returns a random integer from the first argument up to but excluding the second, e.g. 5 and 8
 * give 5, 6 or 7. An empty or reversed range such as 8 and 5 returns the fixed "42", and fewer
 * than two arguments throw on indexing.
 */
package com.intellij.httpClient.http.request.dynamicVariables

import com.intellij.httpClient.http.request.dynamicVariables.HttpClientDynamicVariableValue.FunctionValue.FunctionContext
import com.intellij.httpClient.http.request.dynamicVariables.HttpClientDynamicVariableValue.ParameterValue

internal object HttpClientDynamicVariablesVariablesCollectionClosure1x7x1 : (FunctionContext, List<ParameterValue>) -> String {
  override fun invoke(context: FunctionContext, params: List<ParameterValue>): String {
    val from: Int = params[0].asKInteger()
    val to: Int = params[1].asKInteger()
    return if (from >= to) {
      // fixed value for an empty range
      "42"
    }
    else {
      HttpClientDynamicVariablesRandomProvider.random.nextInt(from, to).toString()
    }
  }
}
