// Stand-in for the host platform's takeWhileInclusive: like takeWhile, but also keeps the first element that fails the predicate.
package com.intellij.util

fun <T> Sequence<T>.takeWhileInclusive(predicate: (T) -> Boolean): Sequence<T> = sequence {
  for (element in this@takeWhileInclusive) {
    yield(element)
    if (!predicate(element)) break
  }
}
