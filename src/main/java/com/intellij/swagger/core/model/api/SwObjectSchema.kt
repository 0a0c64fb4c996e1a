package com.intellij.swagger.core.model.api

/**
 * A schema: its properties, its composition and the definition its items refer to.
 */
interface SwObjectSchema : SwDefinition {
    val anyOfDefinitions: Collection<SwDefinition>

    val allOfDefinitions: Collection<SwDefinition>

    val oneOfDefinitions: Collection<SwDefinition>

    val itemTypeCoordinates: SwLeafElement<String>

    val itemTypeDefinition: SwDefinition?

    val isRequired: SwLeafElement<Boolean>

    val format: SwLeafElement<String>
}
