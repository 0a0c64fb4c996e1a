// Stand-in for the host platform's Kotlin extensions of Swing list models.
package com.intellij.openapi.ui

import javax.swing.ListModel

/** The model's elements, in order. */
fun <T> ListModel<T>.asSequence(): Sequence<T> = (0 until size).asSequence().map(::getElementAt)
