package com.intellij.swagger.core.model.api

/**
 * An HTTP method on a URL, as listed in the endpoints view.
 */
interface SwEndpoint : SwModelElement {
    val url: String

    val httpMethod: SwLeafElement<String>

    val isDeprecated: SwLeafElement<Boolean>
}
