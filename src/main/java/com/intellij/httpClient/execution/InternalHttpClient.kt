package com.intellij.httpClient.execution

import com.intellij.httpClient.execution.auth.HttpClientAuthConfigurationManager
import com.intellij.httpClient.execution.impl.HttpRequestHandler
import com.intellij.openapi.diagnostic.RuntimeExceptionWithAttachments
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread

import kotlinx.coroutines.CoroutineScope

import org.apache.http.impl.client.BasicCookieStore

/**
 * Executes a request built by [requestBlock] without response processors.
 * Exceptions are wrapped into a [InternalHttpRequestExecutionException] and re-thrown,
 * except [RuntimeExceptionWithAttachments], which is re-thrown as is.
 * Cannot be executed in EDT.
 *
 * @param responseScope life scope of the requests's response
 * @param requestBlock Request builder
 * @return generated request and processed response
 * @throws InternalHttpRequestExecutionException
 */
@RequiresBackgroundThread
@Throws(InternalHttpRequestExecutionException::class)
fun executeRequest(
  responseScope: CoroutineScope,
  requestBlock: RestClientRequestBuilder.() -> Unit
): Pair<RestClientRequest, RestClientResponse> {
  val request: RestClientRequest = RestClientRequestBuilder()
    .apply(requestBlock)
    .build()

  return try {
    // A fresh cookie store per call, so cookies never carry over between requests made through
    // this function.
    val cookieStore = BasicCookieStore()
    val response = HttpRequestHandler.executeInner(
      request,
      cookieStore,
      emptyArray(),
      null,
      responseScope
    )
    request to response
  }
  catch (ex: RuntimeExceptionWithAttachments) {
    // expose platform exception as is
    throw ex
  }
  catch (ex: Exception) {
    // The built request is attached so callers can see what was sent when execution failed.
    throw InternalHttpRequestExecutionException(request, ex)
  }
  finally {
    // Runs on success and on every failure path, including the rethrown platform exception.
    HttpClientAuthConfigurationManager.cleanUp(request)
  }
}
