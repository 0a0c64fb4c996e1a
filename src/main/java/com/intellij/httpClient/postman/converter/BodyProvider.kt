/*
 * Turns a Postman collection request body into an HTTP Client request body, which is a text
 * payload plus an optional Content-Type header. retrieveBody tests the modes in a fixed order
 * (raw, urlencoded, formdata, file, graphql) and hands the first match to that mode's builder. A
 * mode matches when it is the declared mode or when its own field is present. File and form-data
 * files are written as "< path" references instead of being inlined. The multipart builder uses
 * one boundary constant in both its header and its part separators.
 */
package com.intellij.httpClient.postman.converter

import com.fasterxml.jackson.databind.JsonNode
import com.intellij.httpClient.postman.converter.dto.httpClient.HttpClientHeader
import com.intellij.httpClient.postman.converter.dto.httpClient.HttpClientRequestBody
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanBody
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanFileBody
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanFormDataAttribute
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanFormDataFileSrc
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanModeType
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanUrlEncodedBodyAttribute
import java.io.File
import java.nio.file.Files
import java.nio.file.InvalidPathException
import java.nio.file.Paths
import kotlin.io.path.name
import org.apache.http.entity.ContentType

private const val CONTENT_TYPE = "Content-Type"
private const val BOUNDARY = "WebAppBoundary"

private const val CONTENT_DISPOSITION = "Content-Disposition: form-data"

/**
 * The first matching mode wins, so a body declared raw that also carries urlencoded data is built
 * as raw. If the matched mode's field is null, the result is null and no later mode is tried.
 */
internal fun retrieveBody(postmanBody: PostmanBody) =
  when {
    postmanBody.isRaw() -> getRawBody(postmanBody)
    postmanBody.isUrlEncoded() -> postmanBody.urlencoded?.let { getUrlEncodedBody(it) }
    postmanBody.isFormData() -> postmanBody.formdata?.let { getFormDataBody(it) }
    postmanBody.isFile() -> postmanBody.file?.let { getFileBody(it) }
    postmanBody.isGraphql() -> postmanBody.graphql?.let { getGraphqlBody(it) }
    else -> null
  }

fun PostmanBody.isRaw() = mode == PostmanModeType.raw || raw != null
fun PostmanBody.isUrlEncoded() = mode == PostmanModeType.urlencoded || urlencoded != null
/**
 * Form data also needs a non-empty list when no mode is declared, while the other checks accept
 * any non-null field.
 */
fun PostmanBody.isFormData() = mode == PostmanModeType.formdata || formdata?.isNotEmpty() ?: false
fun PostmanBody.isFile() = mode == PostmanModeType.file || file != null
fun PostmanBody.isGraphql() = mode == PostmanModeType.graphql || graphql != null

private fun getRawBody(postmanRequest: PostmanBody): HttpClientRequestBody? {
  val requestBody = postmanRequest.raw ?: return null

  val isRequestBodyNotEmpty = requestBody.isNotEmpty()

  // An empty raw string still gives a body, but it gets no Content-Type header.
  val header = if (isRequestBodyNotEmpty) {
    // Missing options, or any language other than json, fall back to text/plain.
    val contentType = postmanRequest.options?.tryToRetrieveContentType() ?: ContentType.TEXT_PLAIN
    HttpClientHeader(CONTENT_TYPE, contentType.mimeType)
  }
  else {
    null
  }

  return HttpClientRequestBody(header, requestBody)
}

private fun JsonNode.tryToRetrieveContentType(): ContentType? {
  val value = this.get("raw")
                ?.get("language")
                ?.takeIf { it.isTextual }
                ?.textValue()

  // Only the exact text "json" is recognised, so "xml" for example gives null.
  return if (value == "json") {
    ContentType.APPLICATION_JSON
  }
  else {
    null
  }
}

private fun getGraphqlBody(graphQl: JsonNode): HttpClientRequestBody? {
  val query = graphQl["query"] ?: return null
  val variables = graphQl["variables"]

  var result = query.textValue()
  // Variables are added after a blank line only when they are a non-empty text node.
  if (!variables?.textValue().isNullOrEmpty()) {
    result += "\n\n" + variables.textValue()
  }
  return HttpClientRequestBody(null, result)
}

private fun getFileBody(file: PostmanFileBody): HttpClientRequestBody? {
  val src = file.src ?: return null

  // When probeContentType returns null, the body is built without a Content-Type header.
  val contentType = Files.probeContentType(Paths.get(src))
  val header = contentType?.let {
    HttpClientHeader(CONTENT_TYPE, it)
  }
  return HttpClientRequestBody(header, "< $src")
}

private fun getFormDataBody(formData: List<PostmanFormDataAttribute>): HttpClientRequestBody {
  val header = HttpClientHeader(CONTENT_TYPE, "${ContentType.MULTIPART_FORM_DATA.mimeType}; boundary=$BOUNDARY")
  val separator = "\n--$BOUNDARY\n"
  val prefix = "--$BOUNDARY\n"
  val postfix = "\n--$BOUNDARY"

  // For text fields a=1 and b=2 this gives "--WebAppBoundary", then the part for a, then
  // "--WebAppBoundary", then the part for b, then "--WebAppBoundary", each on its own line.
  val result = formData.joinToString(separator, prefix, postfix) { formAttribute ->
    when (formAttribute) {
      is PostmanFormDataAttribute.TextFormData -> boundaryView(formAttribute.key, value = formAttribute.value)
      is PostmanFormDataAttribute.FileFormData -> fileFormBoundaryView(formAttribute)
    }
  }

  return HttpClientRequestBody(header, result)
}

private fun fileFormBoundaryView(formAttribute: PostmanFormDataAttribute.FileFormData): String {
  val path = when (val src = formAttribute.src) {
    is PostmanFormDataFileSrc.StringSrc -> src.value
    is PostmanFormDataFileSrc.ListSrc -> src.value.joinToString(separator = File.separator) { (it).toString() }
    else -> "Unknown"
  }

  val fileName = tryToRetrieveFileName(path)
  // The part header gets the file name alone, while the body line keeps the full path for the
  // client to load.
  return boundaryView(formAttribute.key, fileName, "< $path")
}

private fun boundaryView(name: String, fileName: String? = null, value: String): String {
  var result = "$CONTENT_DISPOSITION; name=\"$name\""
  if (fileName != null) {
    result += "; filename=\"$fileName\""
  }

  result += "\n\n$value"

  return result
}

/**
 * If the path can't be parsed, the name falls back to the text after the last platform separator.
 */
private fun tryToRetrieveFileName(path: String): String {
  try {
    return Paths.get(path).fileName.name
  }
  catch (e: InvalidPathException) {
    return path.substringAfterLast(File.separator)
  }
}

private fun getUrlEncodedBody(attributes: List<PostmanUrlEncodedBodyAttribute>): HttpClientRequestBody {
  val header = HttpClientHeader(CONTENT_TYPE, ContentType.APPLICATION_FORM_URLENCODED.mimeType)
  // Pairs are joined with & in list order, so keys a and b with values 1 and 2 give a=1&b=2.
  val result = attributes.joinToString("&") { "${it.key}=${it.value}" }

  return HttpClientRequestBody(header, result)
}
