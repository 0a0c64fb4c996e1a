package com.intellij.httpClient.postman

import com.intellij.httpClient.postman.converter.PostmanVariablesBuilder
import com.intellij.httpClient.postman.converter.dto.httpClient.HttpUrl
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanRequest
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanResponse
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanUrl

/**
 * "http://host/path?a=1&b" split into its base and query parameters; a parameter without '=' has no
 * value.
 */
fun String.toHttpUrl(): HttpUrl {
  val base = substringBefore('?')
  val query = if (contains('?')) substringAfter('?') else ""
  val parameters = query.split('&').filter { it.isNotEmpty() }.map { parameter ->
    parameter.substringBefore('=') to (if (parameter.contains('=')) parameter.substringAfter('=') else null)
  }
  return HttpUrl(base, parameters)
}

/**
 * The URL of a request. Path variables (":id") become environment variables, added to the builder
 * under unique names; disabled query parameters are left out.
 */
fun retrieveUrl(postmanUrl: PostmanUrl?, variableBuilder: PostmanVariablesBuilder): HttpUrl {
  return when (postmanUrl) {
    null -> HttpUrl("")
    is PostmanUrl.UrlString -> postmanUrl.value.toHttpUrl()
    is PostmanUrl.UrlObject -> {
      var base = postmanUrl.raw?.substringBefore('?') ?: buildBase(postmanUrl)
      for (variable in postmanUrl.variable.orEmpty()) {
        val key = variable.key ?: continue
        val name = variableBuilder.add(variable) ?: continue
        base = base.replace(Regex(":${Regex.escape(key)}(?!\\w)")) { "{{$name}}" }
      }
      val query = postmanUrl.query
      if (query == null) {
        HttpUrl(base, postmanUrl.raw?.toHttpUrl()?.queryParameters.orEmpty())
      }
      else {
        HttpUrl(base, query.filter { !it.disabled && it.key != null }.map { it.key!! to it.value })
      }
    }
  }
}

private fun buildBase(url: PostmanUrl.UrlObject): String = buildString {
  url.protocol?.let { append(it).append("://") }
  url.host?.let { append(it.value) }
  url.port?.let { append(':').append(it) }
  url.path?.let { append('/').append(it.value) }
}

/**
 * The URL of the request a saved response was got with; an empty URL when it is not known.
 */
fun PostmanResponse.getOriginalUrl(): HttpUrl = when (val request = originalRequest) {
  is PostmanRequest.RequestString -> request.value.toHttpUrl()
  is PostmanRequest.RequestObject -> retrieveUrl(request.url, PostmanVariablesBuilder())
  null -> HttpUrl("")
}
