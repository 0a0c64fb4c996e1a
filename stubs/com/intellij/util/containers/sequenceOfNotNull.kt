// Stand-in for the host platform's sequenceOfNotNull (com.intellij.util.containers): a sequence of the given elements that are not null.
package com.intellij.util.containers

fun <T : Any> sequenceOfNotNull(vararg elements: T?): Sequence<T> = elements.asSequence().filterNotNull()
