package com.intellij.httpClient.converters.curl

import com.intellij.httpClient.converters.RequestBuilder
import org.apache.http.entity.ContentType
import java.io.File

/**
 * Width of the indent that continuation lines of a curl command start with.
 */
internal const val INDENT = 4

/**
 * Ends the current line of the command with a shell line continuation and indents the next one.
 */
internal fun StringBuilder.lineSeparator() {
  append(" \\\n").append(" ".repeat(INDENT))
}

internal data class RequestFieldParam(val name: String, val value: String)

/**
 * One part of a multipart body written as a curl `-F` option; part headers are not expressible
 * there, so they are dropped.
 */
internal sealed class CurlRequestFormBody(val name: String, val contentType: ContentType) : RequestBuilder.RequestFormBodyPart {
  abstract fun StringBuilder.appendPartValue()

  override fun addHeader(name: String, value: String?): RequestBuilder.RequestFormBodyPart = this

  class FilePart(name: String, private val file: File, contentType: ContentType) : CurlRequestFormBody(name, contentType) {
    // "@" makes curl upload the file's content.
    override fun StringBuilder.appendPartValue() {
      append("@").append(file.absolutePath)
    }
  }

  class StringPart(name: String, private val text: String, contentType: ContentType) : CurlRequestFormBody(name, contentType) {
    override fun StringBuilder.appendPartValue() {
      append(text.replace("\"", "\\\""))
    }
  }

  companion object {
    /**
     * The part's Content-Type header when it parses, else its guessed mime type, else any type.
     */
    fun contentType(info: RequestBuilder.ContentTypeInfo): ContentType =
      runCatching { ContentType.parse(info.contentTypeHeaderNotNull()) }.getOrNull()
      ?: ContentType.create(info.fallbackMimeType() ?: "*/*")
  }
}

internal class CurlMultipartBodyBuilder : RequestBuilder.MultipartBodyBuilder<CurlRequestFormBody> {
  val parts = mutableListOf<CurlRequestFormBody>()

  override fun createPartForFile(name: String, fileName: String, file: File, contentType: RequestBuilder.ContentTypeInfo): CurlRequestFormBody =
    CurlRequestFormBody.FilePart(name, file, CurlRequestFormBody.contentType(contentType))

  override fun createPartForString(name: String, text: String, contentType: RequestBuilder.ContentTypeInfo): CurlRequestFormBody =
    CurlRequestFormBody.StringPart(name, text, CurlRequestFormBody.contentType(contentType))

  override fun addFormBodyPart(part: RequestBuilder.RequestFormBodyPart) {
    parts.add(part as CurlRequestFormBody)
  }
}
