// Stand-in for the host platform's addIfNotNull: adds an element to a collection unless it is null.
package com.intellij.util.containers

fun <T> MutableCollection<T>.addIfNotNull(element: T?) {
  if (element != null) add(element)
}
