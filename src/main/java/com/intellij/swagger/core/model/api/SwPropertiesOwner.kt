package com.intellij.swagger.core.model.api

/**
 * An element that lists which of its properties are required.
 */
interface SwPropertiesOwner : SwModelElement {
    val requiredProperties: Collection<SwLeafElement<String>>
}
