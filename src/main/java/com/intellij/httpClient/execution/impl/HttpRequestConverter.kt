/*
 * Converts requests between PSI, the RestClientRequest model and text form, and settles SSL
 * settings before execution. psiToCommonRequest resolves the smart pointer and hands the element
 * and variable substitutor to HttpRequestPsiConverter. prepareRequestForExecution then replaces a
 * not-yet-configured SSL setting with its configured form.
 */
package com.intellij.httpClient.execution.impl

import com.intellij.httpClient.execution.HttpClientExecutorBundle
import com.intellij.httpClient.execution.RestClientRequest
import com.intellij.httpClient.execution.common.RequestConverter
import com.intellij.httpClient.execution.common.RequestExecutionSupport
import com.intellij.httpClient.execution.ssl.SslConfiguration
import com.intellij.httpClient.http.request.HttpRequestPsiConverter
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.run.HttpRequestValidationException
import com.intellij.openapi.diagnostic.Logger
import com.intellij.psi.SmartPsiElementPointer

open class HttpRequestConverter: RequestConverter<RestClientRequest>() {

  override fun toExternalFormInner(request: RestClientRequest, fileName: String?): String {
    return HttpRequestPsiConverter.toPsiHttpRequest(request, fileName)
  }

  override fun psiToCommonRequest(requestPsiPointer: SmartPsiElementPointer<HttpRequest>,
                                  substitutor: HttpRequestVariableSubstitutor): RestClientRequest {
    val requestPsi = requestPsiPointer.dereference()
    // A pointer whose element is gone yields null; the request is logged as skipped and rejected
    // with a validation exception instead of being converted.
    if (requestPsi == null) {
      Logger.getInstance(RequestExecutionSupport::class.java).warn("Unable to dereference PSI pointer, request will be skipped")
      throw HttpRequestValidationException(HttpClientExecutorBundle.message("rest.client.request.cannot.dereference.psi"))
    }
    return HttpRequestPsiConverter.toRestClientRequest(requestPsi, substitutor)
  }

  override suspend fun prepareRequestForExecution(request: RestClientRequest): RestClientRequest {
    if (request.sslConfiguration is SslConfiguration.NotYetConfigured) {
      // Mutates the passed request and returns that same instance; SSL settings already configured
      // are left untouched.
      request.sslConfiguration = (request.sslConfiguration as SslConfiguration.NotYetConfigured).toConfigured()
    }
    return request
  }

  override fun getRequestType(): Class<RestClientRequest> = RestClientRequest::class.java

}
