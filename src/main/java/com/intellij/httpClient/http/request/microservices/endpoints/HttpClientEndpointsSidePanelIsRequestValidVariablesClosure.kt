package com.intellij.httpClient.http.request.microservices.endpoints

import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.psi.HttpVariable
import kotlin.sequences.SequenceScope

/**
 * Collect [HttpVariable] from the substitutable parts of the given request:
 * host, port and path.
 */
internal class HttpClientEndpointsSidePanelIsRequestValidVariablesClosure(
  private val request: HttpRequest,
) : suspend (SequenceScope<HttpVariable>) -> Unit {
  // The yields must run with the sequence scope as receiver (restricted suspension)
  private val variables: suspend SequenceScope<HttpVariable>.() -> Unit = {
    val rt = request.requestTarget
    rt?.host?.let { yieldAll(it.variableList) }
    rt?.port?.let { yieldAll(it.variableList) }
    rt?.pathAbsolute?.let { yieldAll(it.variableList) }
  }

  /**
   * Forwards to the stored lambda so the yields run with the sequence scope as receiver, taking
   * host first, then port, then path. A missing target or part adds nothing.
   */
  override suspend fun invoke(scope: SequenceScope<HttpVariable>) {
    variables.invoke(scope)
  }
}
