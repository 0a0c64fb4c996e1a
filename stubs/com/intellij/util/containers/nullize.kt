// Stand-in for the host platform's collection helpers (com.intellij.util.containers): an empty collection as null.
package com.intellij.util.containers

fun <T> List<T>.nullize(): List<T>? = ifEmpty { null }

fun <T> Set<T>.nullize(): Set<T>? = ifEmpty { null }

fun <T> Collection<T>.nullize(): Collection<T>? = ifEmpty { null }
