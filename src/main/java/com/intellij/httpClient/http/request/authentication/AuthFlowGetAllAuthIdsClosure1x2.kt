/*
 * Extracts the auth id from a dynamic variable expression: only an auth.token call with a
 * double-quoted argument yields a string value.
 */
package com.intellij.httpClient.http.request.authentication

import com.intellij.httpClient.http.request.dynamicVariables.HttpClientDynamicVariableValue.ParameterValue

/**
 * The argument of a `$auth.token("id")` expression, e.g. `"id"`; other dynamic variables give null.
 */
internal object AuthFlowGetAllAuthIdsClosure1x2 : (String) -> ParameterValue? {
  override fun invoke(expression: String): ParameterValue? {
    val parenthesis = expression.indexOf('(')
    if (parenthesis < 0 || expression.substring(1, parenthesis).trim() != "auth.token") return null
    // With no closing parenthesis the argument comes out empty, so the result is null.
    val argument = expression.substring(parenthesis + 1, expression.lastIndexOf(')').coerceAtLeast(parenthesis + 1)).trim()
    // A length of at least two stops a lone quote from counting as both ends.
    return if (argument.length >= 2 && argument.startsWith("\"") && argument.endsWith("\"")) ParameterValue.Str(argument.substring(1, argument.length - 1))
    else null
  }
}
