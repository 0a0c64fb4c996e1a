// Stand-in for the platform's reverse: a map with keys and values swapped (of equal values the last key stays).
package com.intellij.util.containers

fun <K, V> Map<K, V>.reverse(): Map<V, K> = entries.associate { (key, value) -> value to key }
