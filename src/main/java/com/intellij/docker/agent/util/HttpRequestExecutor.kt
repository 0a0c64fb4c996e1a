package com.intellij.docker.agent.util

import io.ktor.client.HttpClient
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.content.TextContent
import io.ktor.http.isSuccess
import java.io.IOException
import java.net.URLEncoder
import java.util.Base64

// HTTP request content-types constants
val JSON_CONTENT_TYPE = "Content-Type" to "application/json"
val FORM_CONTENT_TYPE = "Content-Type" to "application/x-www-form-urlencoded"
/**
 * Keys and values are joined with URL encoding; a null value emits the bare key.
 */
private fun formDataString(data: Map<String, String?>): String {
  var body = StringBuilder()
  for ((key, value) in data) {
    if (body.isNotEmpty()) {
      body.append("&")
    }
    if (value == null) {
      body.append(URLEncoder.encode(key, "UTF-8"))
    }
    else {
      body.append("${URLEncoder.encode(key, "UTF-8")}=${URLEncoder.encode(value, "UTF-8")}")
    }
  }
  return body.toString()
}

/**
 * "Basic" authorization header value for the given credentials.
 */
fun basicAuth(username: String, password: String): String =
  "Basic " + Base64.getEncoder().encodeToString("$username:$password".toByteArray(Charsets.UTF_8))

/**
 * "Bearer" authorization header value for the given token.
 */
fun bearerAuth(token: String): String = "Bearer $token"

/**
 * Plain HTTP requests of the registry and feature clients. A response without a 2xx status
 * throws [RequestException], which keeps the response (status, headers) for the caller.
 */
class HttpRequestExecutor(private val clientFactory: () -> HttpClient = { HttpClient() }) {
  class RequestException(val httpResponse: HttpResponse, body: String) :
    IOException("Request to ${httpResponse.call.request.url} failed with ${httpResponse.status}: $body")

  suspend fun httpGet(path: String, headers: Map<String, String>): String =
    request(HttpMethod.Get, path, headers, null)

  suspend fun httpGet(path: String, vararg header: Pair<String, String>): String =
    request(HttpMethod.Get, path, header.toMap(), null)

  suspend fun httpPost(path: String, body: String, vararg header: Pair<String, String>): String =
    request(HttpMethod.Post, path, header.toMap(), body)

  /**
   * Posts [formData] as an url-encoded form.
   */
  suspend fun httpPost(path: String, formData: Map<String, String?>, headers: Map<String, String> = emptyMap()): String =
    request(HttpMethod.Post, path, headers + FORM_CONTENT_TYPE, formDataString(formData))

  private suspend fun request(method: HttpMethod, path: String, headers: Map<String, String>, body: String?): String {
    val client = clientFactory()
    try {
      val response = client.request(path) {
        this.method = method
        headers.forEach { (name, value) ->
          if (!name.equals("Content-Type", ignoreCase = true)) this.headers.append(name, value)
        }
        if (body != null) {
          val contentType = headers.entries.firstOrNull { it.key.equals("Content-Type", ignoreCase = true) }?.value
          setBody(TextContent(body, contentType?.let { ContentType.parse(it) } ?: ContentType.Text.Plain))
        }
      }
      val text = response.bodyAsText()
      if (!response.status.isSuccess()) throw RequestException(response, text)
      return text
    }
    finally {
      client.close()
    }
  }
}
