/*
 * Returns a random string of upper- and lower-case letters whose length is the single integer
 * argument, e.g. 5 could give "aZkQe". A length of zero gives an empty string, and a negative
 * length throws in take.
 */
package com.intellij.httpClient.http.request.dynamicVariables

import com.intellij.httpClient.http.request.dynamicVariables.HttpClientDynamicVariableValue.FunctionValue.FunctionContext
import com.intellij.httpClient.http.request.dynamicVariables.HttpClientDynamicVariableValue.ParameterValue

internal object HttpClientDynamicVariablesVariablesCollectionClosure1x6 : (FunctionContext, List<ParameterValue>) -> String {
  override fun invoke(context: FunctionContext, params: List<ParameterValue>): String {
    val symbolNum = params.single().asKInteger()
    return letters.chooseNTimes(symbolNum).collectString()
  }
}
