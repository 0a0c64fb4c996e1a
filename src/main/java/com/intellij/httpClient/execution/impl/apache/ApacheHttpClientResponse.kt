/*
 * Adapts an Apache HttpResponse to the HttpClientResponse interface. The content type is read once
 * at construction, and ContentType.getOrDefault supplies a default when the entity declares none.
 * Header lookups wrap the first header with the given name and read its value and elements lazily.
 */
package com.intellij.httpClient.execution.impl.apache

import com.intellij.httpClient.execution.impl.HttpClientContentType
import com.intellij.httpClient.execution.impl.HttpClientHttpMessageHeader
import com.intellij.httpClient.execution.impl.HttpClientResponse

import org.apache.http.HttpResponse
import org.apache.http.entity.ContentType

@Suppress("DEPRECATION")
class ApacheHttpClientResponse(private val response: HttpResponse) : HttpClientResponse {
  override val contentType: HttpClientContentType = ContentType.getOrDefault(response.entity).let {
    HttpClientContentType(it.mimeType, it.charset)
  }

  override fun getHeader(name: String): HttpClientHttpMessageHeader? {
    // Returns null when no header has this name, and later headers with the same name are ignored.
    return response.getFirstHeader(name)?.let { firstHeader ->
      object : HttpClientHttpMessageHeader {
        override val value: String? get() = firstHeader.value

        // This is recomputed on every read, so the header's elements are parsed again each time.
        override val elements: List<HttpClientHttpMessageHeader.Element>
          get() = firstHeader.elements
            .map { element ->
              object : HttpClientHttpMessageHeader.Element {
                override val name: String get() = element.name
                // Reports an element without a value as an empty string.
                override val value: String get() = element.value ?: ""

                override fun getParameter(name: String): HttpClientHttpMessageHeader.Parameter? {
                  // Returns null when the element has no parameter with that name.
                  return element.getParameterByName(name)?.let {
                    HttpClientHttpMessageHeader.Parameter(it.name, it.value)
                  }
                }
              }
            }
      }
    }
  }
}
