@file:JvmName("HttpRequestPsiConvertersKt")

package com.intellij.httpClient.http.request

import com.intellij.httpClient.converters.RequestBuilder
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.util.IntellijInternalApi
import com.intellij.util.ThrowableConsumer
import org.jetbrains.annotations.ApiStatus

/**
 * Creates a full URL (with query and all substitutions) from provided request.
 * A returned full URL might contain variables.
 *
 * @return full url from this request or `null` if its path is blank
 */
@IntellijInternalApi
@ApiStatus.Internal
fun HttpRequest.getFullUrl(substitutor: HttpRequestVariableSubstitutor): HttpRequestUrlAccessor? {
  // PSI is read inside a read action; the builder only collects the URL and query pairs for one
  // conversion.
  val fullUrl = ReadAction.compute<HttpRequestUrlAccessor, RuntimeException> {
    val builder = object : RequestBuilder<HttpRequestUrlAccessor, RequestBuilder.RequestFormBodyPart> {
      private var url: String = ""
      private val query = mutableListOf<Pair<String, String>>()

      override fun withUrl(url: String) {
        this.url = url
      }

      override fun <E : Throwable> withQueryParameters(queryInitializer: ThrowableConsumer<RequestBuilder.QueryBuilder, E>) {
        // Query pairs keep insertion order and duplicates are all kept.
        queryInitializer.consume(RequestBuilder.QueryBuilder { key, value -> query.add(key to value) })
      }

      override fun build(): HttpRequestUrlAccessor {
        return HttpRequestUrlAccessor(url, query)
      }

    }
    HttpRequestPsiConverter.putUrlToBuilder(
      this,
      substitutor.invalidVariablesAware(false),
      builder
    )
    builder.build()
  }
  // no full url when the path is blank
  if (fullUrl.path.isBlank()) {
    return null
  }
  return fullUrl
}
