package com.intellij.swagger.core.model.api

/**
 * A single value read from the specification, with the element it was read from.
 */
interface SwLeafElement<out T> : SwModelElement {
    val value: T

    fun hasContent(): Boolean
}
