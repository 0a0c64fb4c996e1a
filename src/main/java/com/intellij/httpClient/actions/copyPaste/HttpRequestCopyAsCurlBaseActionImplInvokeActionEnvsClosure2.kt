package com.intellij.httpClient.actions.copyPaste

import com.intellij.httpClient.http.request.run.HttpRequestGlobalContext

/**
 * Counts the request's variables that the environment or the global variables give a value.
 */
internal class HttpRequestCopyAsCurlBaseActionImplInvokeActionEnvsClosure2(
  private val globalContext: HttpRequestGlobalContext,
  private val requestVariables: Set<String>,
) : (Environment) -> MatchedEnvironment {
  override fun invoke(environment: Environment): MatchedEnvironment =
    MatchedEnvironment(environment, requestVariables.count { it in environment.variables || globalContext.getValue(it) != null })
}
