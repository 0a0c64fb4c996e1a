/*
 * Wraps a REST request and, once at construction, rewrites its body into a GraphQL JSON body sent
 * as a POST with a JSON content type. The body is read from the first attached file or from the
 * request text, and all other request members are forwarded to the delegate.
 */
package com.intellij.httpClient.executor.graphql.request

import com.intellij.httpClient.execution.HttpClientExecutorBundle
import com.intellij.httpClient.execution.RestClientRequest
import com.intellij.httpClient.execution.common.CommonClientRequest
import com.intellij.httpClient.executor.graphql.GraphQLClientRequestExecutionSupport
import com.intellij.httpClient.http.request.run.HttpRequestValidationException
import com.intellij.openapi.diagnostic.Logger
import kotlin.io.readText
import kotlin.text.Charsets

class GraphQLRestClientRequest(val delegate: RestClientRequest) : GraphQLClientRequest, CommonClientRequest by delegate {
  init {
    val textToSend = when {
      delegate.haveFileToSend -> {
        delegate.getFiles().firstOrNull()?.let {
          try {
            it.readText(Charsets.UTF_8)
          }
          catch (e: Exception) {
            Logger.getInstance(GraphQLClientRequestExecutionSupport::class.java).warn(e)
            throw HttpRequestValidationException(HttpClientExecutorBundle.message("rest.client.request.file.path.is.invalid.fallback", it))
          }
        }.orEmpty()
      }
      delegate.haveTextToSend -> delegate.textToSend!!

      else -> ""
    }

    // An empty body is rejected before the delegate is changed, whether it came from an empty file
    // or from a request with neither a file nor text.
    if (textToSend.isEmpty()) throw HttpRequestValidationException(HttpClientExecutorBundle.message("http.client.graphql.empty.body.error"))

    // The converted text replaces any file, so the file flag is cleared.
    delegate.haveFileToSend = false
    delegate.haveTextToSend = true
    delegate.textToSend = toGraphQLJson(textToSend)
    // Header names are compared case-insensitively, so an existing content type is overwritten
    // rather than duplicated.
    val contentType = delegate.headers.find { it.key.lowercase() == "content-type" }
    if (contentType != null) {
      contentType.value = "application/json"
    }
    else {
      delegate.headers.add(RestClientRequest.KeyValuePair("Content-Type", "application/json"))
    }

    delegate.httpMethod = "POST"
  }

  /**
   * Reports GRAPHQL for this request, although the delegate's method was set to POST.
   */
  override fun getHttpMethod() = "GRAPHQL"
}
