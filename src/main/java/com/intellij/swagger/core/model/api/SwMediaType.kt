package com.intellij.swagger.core.model.api

/**
 * A media type an operation consumes or a response produces.
 */
interface SwMediaType : SwModelElement {
    val type: String

    /** The media type as written, with the element it is read from. */
    val name: SwLeafElement<String>
}
