package com.intellij.javascript.debugger.locationResolving

/** How a file was found for a script URL, best first: by its content, by its URL, by its name. */
enum class SearchAccuracy {
  BY_CONTENT,
  BY_URL,
  BY_NAME,
}
