// Stand-in for the host platform's putValue helper: adds a value to the list kept under a key.
package com.intellij.util.containers

fun <K, V> MutableMap<K, MutableList<V>>.putValue(key: K, value: V) {
  getOrPut(key) { ArrayList() }.add(value)
}
