/*
 * Collects request settings through the RequestBuilder callbacks into mutable fields, then renders
 * them as a single curl command string. Repeated setter calls overwrite earlier values, except
 * headers and query parameters, which accumulate. build() appends fixed sections in sequence:
 * method, URL with the redirect flag and query string, protocol flag, headers, body and
 * credentials. The body is delegated to a CurlRequestMessageBody, which receives the Content-Type
 * captured from the headers so it can format JSON text.
 */
package com.intellij.httpClient.converters.curl

import com.intellij.httpClient.converters.RequestBuilder
import com.intellij.httpClient.execution.HttpRequestConfig
import com.intellij.httpClient.execution.auth.HttpClientAuthData
import com.intellij.httpClient.execution.auth.HttpRequestAuthCredentials
import com.intellij.httpClient.execution.auth.HttpRequestAuthScope
import com.intellij.httpClient.execution.ssl.SslConfiguration
import com.intellij.util.ThrowableConsumer
import java.io.File
import java.net.URLEncoder
import java.util.Locale
import java.util.function.Function

internal class CurlRequestBuilder : RequestBuilder<String, CurlRequestFormBody> {

  /**
   * Stays empty until withUrl is called; build() writes it inside quotes exactly as given, without
   * encoding.
   */
  private var url: String = ""
  private var method: String = "GET"
  /**
   * Kept in insertion order; duplicates are allowed and each becomes its own name=value pair.
   */
  private val queryParams = mutableListOf<RequestFieldParam>()
  private var body: CurlRequestMessageBody? = null
  private var allowRedirect = true
  private var protocol: RequestBuilder.HttpProtocol? = null
  private val headers = mutableListOf<RequestFieldParam>()
  /**
   * Holds only the media type of the last Content-Type header seen, and is used to decide whether
   * a text body is indented as JSON.
   */
  private var contentType: String? = null
  private var authData: HttpClientAuthData? = null

  override fun withUrl(url: String) {
    this.url = url
  }

  override fun withMethod(method: String) {
    this.method = method
  }

  override fun withProtocol(protocol: RequestBuilder.HttpProtocol) {
    this.protocol = protocol
  }

  override fun <E : Throwable> withQueryParameters(queryInitializer: ThrowableConsumer<RequestBuilder.QueryBuilder, E>) {
    queryInitializer.consume { name, value -> queryParams.add(RequestFieldParam(name, value)) }
  }

  override fun withAuthData(data: HttpClientAuthData) {
    this.authData = data
  }

  override fun withHeader(name: String, value: String, optionProvider: Function<String, String>) {
    headers.add(RequestFieldParam(name, value))
    if ("Content-Type".equals(name, ignoreCase = true)) {
      // Parameters after ';' are dropped, so 'application/json; charset=UTF-8' becomes
      // 'application/json'; the header itself is still emitted in full.
      contentType = value.split(';').firstOrNull()?.trim()
    }
  }

  override fun withFileToSend(file: File) {
    // Only one body is kept, so this replaces any text or multipart body set earlier, and vice
    // versa.
    body = CurlRequestMessageBody.SingleDataBody.FileBody(file.absolutePath)
  }

  override fun withTextToSend(text: String) {
    body = CurlRequestMessageBody.SingleDataBody.ExactBody(text)
  }

  override fun <E : Throwable> withMultipartBody(multipartBoundary: String?,
                                                 multipartInitializer: ThrowableConsumer<in RequestBuilder.MultipartBodyBuilder<CurlRequestFormBody>, E>) {
    val partsBuilder = CurlMultipartBodyBuilder()
    // The initializer fills the parts builder synchronously, so its parts are complete when they
    // are read on the next line.
    multipartInitializer.consume(partsBuilder)
    body = CurlRequestMessageBody.MultipartBody(partsBuilder.parts)
  }

  override fun withConfig(config: HttpRequestConfig) {
    allowRedirect = config.isFollowRedirects
  }

  /**
   * Selects the Negotiate scheme, so build() emits --negotiate followed by whatever the empty
   * credentials supply.
   */
  override fun withEmptyCredentials() {
    authData = HttpClientAuthData(
      HttpRequestAuthScope("Negotiate"),
      HttpRequestAuthCredentials.Empty
    )
  }

  /**
   * SSL settings have no effect on the generated command.
   */
  override fun withSslConfiguration(sslConfiguration: SslConfiguration?) {
  }

  /**
   * The call order here fixes the order of options in the output, and each section writes its own
   * leading separator.
   */
  override fun build(): String {
    return buildString {
      append("curl")

      method()
      buildUrl()
      protocol()
      headers()
      data()

      authentication()
    }
  }

  private fun StringBuilder.method() {
    append(" -X ")
    append(method)
  }

  private fun StringBuilder.buildUrl() {
    if (allowRedirect) {
      append(" --location")
    }
    append(" \"")
    append(url)
    // With a=1 and b="x y", the URL gets '?a=1&b=x+y'; the loop leaves one trailing '&', which
    // deleteCharAt removes.
    queryParams.takeIf { it.isNotEmpty() }?.let {
      append("?")
      for ((name, value) in queryParams) {
        append(URLEncoder.encode(name, Charsets.UTF_8))
        append("=")
        append(URLEncoder.encode(value, Charsets.UTF_8))
        append("&")
      }
      deleteCharAt(length - 1)
    }
    append("\"")
  }

  private fun StringBuilder.protocol() {
    // No protocol flag is written unless withProtocol was called.
    if (protocol == null) return
    when (protocol) {
      RequestBuilder.HttpProtocol.HTTP_10 -> append(" --http1.0")
      RequestBuilder.HttpProtocol.HTTP_11 -> append(" --http1.1")
      RequestBuilder.HttpProtocol.HTTP_2 -> append(" --http2")
      else -> error("must not happen")
    }
  }

  private fun StringBuilder.headers() {
    headers.forEach { (name, value) ->
      lineSeparator()
      // Name and value are inserted verbatim inside double quotes.
      append("-H \"").append(name).append(": ").append(value).append("\"")
    }
  }

  private fun StringBuilder.data() {
    body?.appendData(this, contentType)
  }

  private fun StringBuilder.authentication() {
    authData?.let { data ->
      lineSeparator()

      // The scheme match ignores case; an unknown or null scheme adds no mode flag, but --user is
      // still written.
      val authMode = when (data.scope.schemeName?.lowercase(Locale.getDefault())) {
        "Basic".lowercase(Locale.getDefault()) -> "--basic "
        "Digest".lowercase(Locale.getDefault()) -> "--digest "
        "Negotiate".lowercase(Locale.getDefault()) -> "--negotiate "
        else -> ""
      }
      append(authMode)
      append("--user ")
      // A missing name or password becomes an empty string, so the output always has the
      // 'name:password' shape.
      append(data.authCredentials.name ?: "")
      append(":")
      append(data.authCredentials.password ?: "")
    }
  }

  override fun withUserDefinedOutputFilePath(filePath: String, isForce: Boolean) {
  }
}
