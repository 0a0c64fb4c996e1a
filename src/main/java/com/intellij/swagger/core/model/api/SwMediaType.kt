package com.intellij.swagger.core.model.api

/**
 * A media type an operation consumes or a response produces.
 */
interface SwMediaType : SwModelElement {
    val type: String
}
