// Stand-in for the host platform's toArray: a collection's elements as an array of the given array's type.
package com.intellij.util.containers

inline fun <reified T> Collection<T>.toArray(array: Array<T>): Array<T> {
  return if (isEmpty()) array else toTypedArray()
}
