package com.intellij.swagger.core.model.api

/**
 * The contact block of a specification's info.
 */
interface SwContact : SwModelElement {
    val url: SwLeafElement<String>
}
