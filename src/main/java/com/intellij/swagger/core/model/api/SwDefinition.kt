package com.intellij.swagger.core.model.api

/**
 * A named object definition (a schema, parameter, response ... declared for reuse).
 */
interface SwDefinition : SwPropertiesOwner {
    val name: SwLeafElement<String>

    val type: SwLeafElement<String>

    val childrenProperties: Collection<SwObjectSchema>
}
