package com.intellij.swagger.core.model.api

/**
 * An operation of a path: its parameters, responses and the media types it consumes.
 */
interface SwHttpOperation : SwEndpoint {
    val parameters: List<SwParameter>

    val responses: List<SwResponse>

    val consumes: Collection<SwMediaType>
}
