package com.intellij.httpClient.postman.converter.dto.httpClient

/**
 * A request to write to the .http file, with its comment (the Postman item name, written as its
 * @name), group (the folders it was in), scripts and saved responses.
 */
data class HttpClientRequest(
  val httpMethod: String,
  val url: HttpUrl,
  val headers: List<HttpHeader>,
  val comment: String? = null,
  val group: String? = null,
  val preRequestScripts: List<HttpScript> = emptyList(),
  val body: HttpClientRequestBody? = null,
  val responseScripts: List<HttpScript> = emptyList(),
  val description: String? = null,
  val responses: List<HttpResponse>? = null,
) {
  val name: String?
    get() = comment
}
