package com.intellij.uml.export

/**
 * The runs of elements between the [separator] elements, in order; the separators are dropped, so
 * `[a, b, null, c]` split at `null` gives `[[a, b], [c]]`.
 */
internal fun <T> List<T>.split(separator: T): List<List<T>> {
  val result = mutableListOf<List<T>>()
  var current = mutableListOf<T>()
  for (element in this) {
    if (element == separator) {
      result.add(current)
      current = mutableListOf()
    }
    else {
      current.add(element)
    }
  }
  result.add(current)
  return result
}
