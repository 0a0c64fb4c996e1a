// Stand-in for the host platform's list helper headTailOrNull: the first element and the rest, or null when empty.
package com.intellij.util.containers

fun <T> List<T>.headTailOrNull(): Pair<T, List<T>>? = if (isEmpty()) null else first() to subList(1, size)
