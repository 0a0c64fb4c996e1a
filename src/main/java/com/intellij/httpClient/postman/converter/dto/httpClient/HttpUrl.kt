package com.intellij.httpClient.postman.converter.dto.httpClient

/**
 * The URL of a generated request: the part before the query, and the query parameters in order.
 */
class HttpUrl(val base: String, parameters: List<Pair<String, String?>> = emptyList()) {
  private val parameters = parameters.toMutableList()

  val queryParameters: List<Pair<String, String?>>
    get() = parameters

  fun addParameter(key: String, value: String?) {
    parameters.add(key to value)
  }

  /**
   * With [multiline], each parameter goes on its own indented line, as the .http format allows.
   */
  fun toFullUrl(multiline: Boolean): String {
    if (parameters.isEmpty()) return base
    val separator = if (multiline) "\n    " else ""
    return base + parameters.withIndex().joinToString("") { (index, parameter) ->
      val (key, value) = parameter
      separator + (if (index == 0) "?" else "&") + key + (if (value != null) "=$value" else "")
    }
  }

  override fun toString(): String = toFullUrl(false)
}
