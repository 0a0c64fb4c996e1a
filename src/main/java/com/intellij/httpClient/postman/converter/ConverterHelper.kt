/*
 * Turns converted Postman requests into HTTP Client request-file text, and maps Postman headers,
 * descriptions, methods and response content types into the converter's own values. addRequestView
 * writes one request block into a shared StringBuilder in a fixed order: separator, metadata
 * comments, pre-request scripts, request line, headers, body, response scripts and response file
 * references. Both kinds of script go through writeScriptBody, which adds migration hints and
 * passes each line through a transform object. getHeaders merges the body's content type header
 * into the request headers before they are printed.
 */
package com.intellij.httpClient.postman.converter

import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.postman.converter.dto.httpClient.HttpClientHeader
import com.intellij.httpClient.postman.converter.dto.httpClient.HttpClientRequest
import com.intellij.httpClient.postman.converter.dto.httpClient.HttpScript
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanBody
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanDescription
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanHeader
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanMethod
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanResponse
import io.netty.handler.codec.http.HttpMethod
import org.apache.http.entity.ContentType

internal const val NEW_LINE = "\n"

/**
 * Pads an empty string to width 4, giving four spaces.
 */
internal val INDENT = "%1$4s".format("")

internal const val AMPERSAND = "&"

private const val GRAPHQL = "GRAPHQL"

private const val COMMENTED = "//"

/**
 * Appends to the caller's builder and returns all of its contents trimmed, so the result includes
 * any text already in the builder, not only this request.
 */
internal fun addRequestView(request: HttpClientRequest, builder: StringBuilder): String {
  builder.append("\n\n")
  builder.append("###").append(NEW_LINE)

  request.group?.also { builder.append("# group: " + it.trim()).append(NEW_LINE) }
  request.name?.also { builder.append("# @name " + it.trim()).append(NEW_LINE) }
  request.description?.also { builder.append(getDescription(it)).append(NEW_LINE) }
  val preRequestScripts = request.preRequestScripts
  if (preRequestScripts.isNotEmpty()) {
    // If the handler class is missing, a localized note is written and every pre-request script is
    // emitted in commented form.
    val isSupported = isPreRequestSupported()
    if (isSupported.not()) {
      builder.append(COMMENTED + " " + RestClientBundle.message("http.client.postman.converter.convert.pre.request.syntax.availability")).append(NEW_LINE)
    }
    writePreRequestScripts(preRequestScripts, builder, isSupported)
    builder.append(NEW_LINE)
  }

  val url = request.url.toFullUrl(true)
  builder.append("${request.httpMethod} $url")

  // Headers with an empty key are dropped, and disabled ones are prefixed with "#". The "\n"
  // prefix puts the first header on its own line below the request line.
  val headerString = getHeaders(request)
    .filter { it.key.isNotEmpty() }
    .takeIf { it.isNotEmpty() }
    ?.let {
      it.joinToString("\n", "\n") { header ->
        (if (header.disabled) "#" else "") + "${header.key}: ${header.value}"
      }
    }

  headerString?.let { builder.append(headerString) }

  // The body is written only when rawBody is non-empty, with a blank line before it.
  request.body?.takeIf { it.rawBody.isNotEmpty() }?.also {
    builder.append("\n\n")
    builder.append(it.rawBody)
  }

  val responseScripts = request.responseScripts
  if (responseScripts.isNotEmpty()) {
    builder.append(NEW_LINE).append(NEW_LINE)
    writeResponseScripts(responseScripts, builder)
  }

  // Each response becomes a "<> ./name" reference line followed by a commented URL. The block is
  // appended only when the joined text is non-empty.
  request.responses?.map {
    """
     |<> ./${it.name}
     |// ${it.originalUrl.toFullUrl(false)}
    """.trimMargin("|")
  }?.joinToString(NEW_LINE)
    ?.let {
      if (it.isNotEmpty()) {
        builder.append(NEW_LINE).append(NEW_LINE)
        builder.append(it)
      }
    }
  return builder.toString().trim()
}

// Pre-request scripts are only understood when the handler class is available at runtime
private fun isPreRequestSupported() = try {
  Class.forName("com.intellij.httpClient.http.request.psi.HttpPreRequestHandler")
  true
}
catch (e: Exception) {
  false
}

private fun writePreRequestScripts(scripts: List<HttpScript>,
                                   builder: StringBuilder,
                                   isSupported: Boolean) {
  // When scripts are unsupported, all of them land in the disabled list, whatever their own
  // enabled flag.
  val (enabledScripts, disabledScripts) =
    if (isSupported) scripts.partition { it.enabled }
    else Pair(emptyList<HttpScript>(), scripts)

  enabledScripts.forEach { writePreRequestScript(builder, it, true) }
  disabledScripts.forEach { writePreRequestScript(builder, it, false) }
}

private fun writeResponseScripts(scripts: List<HttpScript>, builder: StringBuilder) {
  // Enabled scripts come first. writeResponseScript reads script.enabled itself, so disabled
  // response scripts keep plain markers and differ only in how the body is transformed.
  val (enabledScripts, disabledScripts) = scripts.partition { it.enabled }
  enabledScripts.forEach { writeResponseScript(builder, it) }
  disabledScripts.forEach { writeResponseScript(builder, it) }
}

private fun writeScriptBody(builder: StringBuilder, script: HttpScript, apiName: String, enabled: Boolean) {
  val scriptBody = script.scriptBody
  val isEmptyBody = hasEmptyContent(scriptBody)
  // With an empty body, the hint is written without a trailing newline, because the caller adds
  // the newline before the closing marker.
  if (enabled.not() && script.shouldBeMigrated) {
    if (isEmptyBody) {
      val suggestion = RestClientBundle.message("http.client.postman.converter.convert.suggest.http.client.api", apiName)
      builder.append(("// $suggestion").prependIndent(INDENT))
    }
    else {
      val suggestion = RestClientBundle.message("http.client.postman.converter.convert.suggest.migrate.to.http.client.api", apiName)
      builder.append(("// $suggestion").prependIndent(INDENT)).append(NEW_LINE)
    }
  }
  // Enabled and disabled scripts use different line transforms, and an empty body writes nothing.
  val body = if (isEmptyBody) ""
  else if (enabled) scriptBody.joinToString(NEW_LINE, transform = ConverterHelperWriteScriptBodyBodyClosure)
  else scriptBody.joinToString(NEW_LINE, transform = ConverterHelperWriteScriptBodyBodyClosure2)

  if (body.isNotEmpty()) {
    builder.append(body)
  }
}

/**
 * For example, listOf("", "") counts as empty, but a line of spaces does not.
 */
private fun hasEmptyContent(list: List<String>) =
  list.isEmpty() || list.all { it.isEmpty() }

private fun writePreRequestScript(builder: StringBuilder, script: HttpScript, enabled: Boolean) {
  builder.append(if (enabled.not()) "$COMMENTED< {%" else "< {%").append(NEW_LINE)
  writeScriptBody(builder, script, "Pre-request", enabled)
  builder.append(NEW_LINE)
  builder.append(if (enabled.not()) "$COMMENTED%}" else "%}")
}

private fun writeResponseScript(builder: StringBuilder, script: HttpScript) {
  builder.append("> {%").append(NEW_LINE)
  writeScriptBody(builder, script, "Response", script.enabled)
  builder.append(NEW_LINE)
  builder.append("%}")
}


/**
 * Empty lines are dropped, but whitespace-only lines are kept. Each remaining line goes through
 * the transform.
 */
private fun getDescription(description: String): String =
  description.lines()
    .filter { it.isNotEmpty() }
    .joinToString(NEW_LINE, transform = ConverterHelperGetDescriptionClosure2)

private fun getHeaders(request: HttpClientRequest): Set<HttpClientHeader> {
  val headers = request.headers.toMutableSet()
  // With no body or no body content type, the request's own headers are returned unchanged.
  val bodyContentTypeHeader = request.body?.contentTypeHeader ?: return headers

  // Keys are matched case-insensitively, so "content-type" matches "Content-Type".
  val existingBodyContentTypeHeader = headers.firstOrNull { it.key.equals(bodyContentTypeHeader.key, ignoreCase = true) }
  if (existingBodyContentTypeHeader == null) {
    headers.add(bodyContentTypeHeader)
    return headers
  }

  // Example: an enabled existing "Content-Type: application/x-www-form-urlencoded" and a body type
  // of "multipart/form-data" add a disabled multipart header, printed as "#Content-Type:
  // multipart/form-data". In every other case the existing header is kept as it is.
  if (existingBodyContentTypeHeader.value == ContentType.APPLICATION_FORM_URLENCODED.mimeType &&
      existingBodyContentTypeHeader.value != bodyContentTypeHeader.value) {
    headers.add(HttpClientHeader(
      key = bodyContentTypeHeader.key,
      value = bodyContentTypeHeader.value,
      disabled = existingBodyContentTypeHeader.disabled.not()))
  }

  return headers
}

internal fun retrieveHeaders(header: PostmanHeader): List<HttpClientHeader> =
  when (header) {
    is PostmanHeader.PostmanHeaderString -> listOf(getHeaderFromString(header.value))
    is PostmanHeader.PostmanHeaderList -> header.items.map { getHeaderFromString(it) }
    is PostmanHeader.PostmanHeaderObject -> header.items.map { HttpClientHeader(it.key, it.value, it.disabled) }
  }

/**
 * Splits at the first colon only. "Accept: text/html" gives key "Accept" and value " text/html",
 * keeping the leading space, and "X-Foo" gives an empty value.
 */
private fun getHeaderFromString(header: String): HttpClientHeader =
  header.split(":", limit = 2).let { parts ->
    HttpClientHeader(parts[0], parts.getOrElse(1) { "" })
  }

internal fun retrieveDescription(postmanDescription: PostmanDescription): String? =
  when (postmanDescription) {
    is PostmanDescription.DescriptionString -> postmanDescription.value
    is PostmanDescription.DescriptionObject -> postmanDescription.content
  }

/**
 * A GraphQL body overrides any method, and a missing method defaults to "GET".
 */
internal fun retrieveMethod(method: PostmanMethod?, body: PostmanBody?): String {
  if (body != null && body.isGraphql()) return GRAPHQL
  return when (method) {
    null -> HttpMethod.GET.name()
    is PostmanMethod.MethodString -> method.value
    is PostmanMethod.MethodObject -> method.value.name()
  }
}

internal fun getExtension(response: PostmanResponse): String {
  val headers = response.header?.let { retrieveHeaders(it) }

  // Only the first content-type header is used, and none at all yields "txt".
  val contentTypeHeader = headers?.firstOrNull { it.key.equals("content-type", ignoreCase = true) }

  val contentType = contentTypeHeader?.value ?: ""

  return when {
    contentType.startsWith("application/json") -> "json"
    contentType.startsWith("application/pdf") -> "pdf"
    contentType.startsWith("text/css") -> "css"
    contentType.startsWith("text/csv") -> "csv"
    contentType.startsWith("text/html") -> "html"
    contentType.startsWith("image/jpeg") -> "jpeg"
    contentType.startsWith("image/png") -> "png"
    contentType.startsWith("image/svg+xml") -> "svg"
    // The order of the checks matters. "image/svg+xml" is caught above, while "application/xml" or
    // "text/xml" reach this general match.
    contentType.contains("xml") -> "xml"
    else -> "txt"
  }
}
