package com.intellij.httpClient.execution.impl

import java.nio.charset.Charset

/**
 * The parts of a received response that decide how its body is read, apart from the HTTP library.
 */
interface HttpClientResponse {
  val contentType: HttpClientContentType

  fun getHeader(name: String): HttpClientHttpMessageHeader?
}

data class HttpClientContentType(val mimeType: String, val charset: Charset?)

interface HttpClientHttpMessageHeader {
  val value: String?

  val elements: List<Element>?

  interface Element {
    val name: String
    val value: String

    fun getParameter(name: String): Parameter?
  }

  data class Parameter(val name: String, val value: String?)
}

/**
 * What the Content-Disposition header says the body file is called: a full name, or only its
 * extension.
 */
sealed class HttpRequestResponseFileNameHint {
  data class FullFileName(val fileName: String) : HttpRequestResponseFileNameHint()

  data class FileExtension(val extension: String) : HttpRequestResponseFileNameHint()
}
