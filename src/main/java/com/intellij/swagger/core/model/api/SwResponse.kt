package com.intellij.swagger.core.model.api

/**
 * A response of an operation, by HTTP code.
 */
interface SwResponse : SwModelElement {
    val httpCode: SwLeafElement<String>

    val hostHttpOperation: SwHttpOperation?

    val produces: Collection<SwMediaType>
}
