package com.intellij.docker.agent.util

// HTTP request content-types constants
val JSON_CONTENT_TYPE = "Content-Type" to "application/json"
val FORM_CONTENT_TYPE = "Content-Type" to "application/x-www-form-urlencoded"
/**
 * Keys and values are joined as given, without URL encoding; a null value emits the bare key.
 */
private fun formDataString(data: Map<String, String?>): String {
  var body = StringBuilder()
  for ((key, value) in data) {
    if (body.isNotEmpty()) {
      body.append("&")
    }
    if (value == null) {
      body.append(key)
    }
    else {
      body.append("$key=${value}")
    }
  }
  return body.toString()
}
