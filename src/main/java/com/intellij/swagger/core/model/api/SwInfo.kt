package com.intellij.swagger.core.model.api

/**
 * The info block of a specification.
 */
interface SwInfo : SwModelElement {
    val title: SwLeafElement<String>

    val version: SwLeafElement<String>

    val termsOfService: SwLeafElement<String>
}
