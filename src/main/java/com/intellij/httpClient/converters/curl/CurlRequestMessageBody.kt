/*
 * Renders a request body as curl data options appended to a command being built. A single body
 * produces one -d option, either pointing to a file with curl's @ syntax or quoting literal text.
 * A multipart body produces one -F option per part, carrying the part's mime type. The caller
 * passes the request's Content-Type, which only literal text uses to re-indent JSON.
 */
package com.intellij.httpClient.converters.curl

internal sealed class CurlRequestMessageBody {
  abstract fun appendData(sb: StringBuilder, contentType: String?)

  sealed class SingleDataBody : CurlRequestMessageBody() {

    final override fun appendData(sb: StringBuilder, contentType: String?) {
      sb.lineSeparator()
      sb.append("-d").append(getBody(contentType, "-d"))
    }

    protected abstract fun getBody(contentType: String?, option: String): String

    class FileBody(private val filePath: String) : SingleDataBody() {
      override fun getBody(contentType: String?, option: String): String {
        // The @ prefix makes curl read the body from this path.
        return " @$filePath"
      }
    }

    class ExactBody(private val data: String) : SingleDataBody() {
      override fun getBody(contentType: String?, option: String): String {
        // The text goes inside single quotes without escaping.
        return " '${addIndents(contentType, option)}'"
      }

      // Aligns the continuation lines of a JSON body with the text following the option
      private fun addIndents(contentType: String?, option: String): String {
        if (contentType == null) return data
        // For option "-d" this is 2 + 1 + INDENT, which counts the option, the space after it, and
        // the indent.
        val identSize = option.length + 1 + INDENT
        // The match is case-sensitive: 'application/vnd.api+json' qualifies, but
        // 'Application/JSON' does not.
        val isJson = contentType.endsWith("+json") || contentType == "application/json"

        if (isJson) {
          return data.lines().joinToString("\n" + " ".repeat(identSize)) { it }
        }
        return data
      }
    }
  }

  class MultipartBody(private val parts: List<CurlRequestFormBody>) : CurlRequestMessageBody() {

    override fun appendData(sb: StringBuilder, contentType: String?) {
      parts.forEach { part ->
        sb.lineSeparator()
        sb.append("-F \"").append(part.name).append("=")
        // The part writes its own value with sb as the receiver, and its mime type is then added
        // as a ;type= attribute inside the same quotes.
        with(part) { sb.appendPartValue() }
        sb.append(";").append("type=").append(part.contentType.mimeType)
        sb.append("\"")
      }
    }
  }
}
