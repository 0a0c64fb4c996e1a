package com.intellij.httpClient.http.request.authentication

import com.intellij.httpClient.http.request.dynamicVariables.HttpClientDynamicVariableValue.ParameterValue

/**
 * An auth id is a string argument; numbers give null.
 */
internal object AuthFlowGetAllAuthIdsClosure2 : (ParameterValue) -> String? {
  override fun invoke(value: ParameterValue): String? = (value as? ParameterValue.Str)?.value
}
