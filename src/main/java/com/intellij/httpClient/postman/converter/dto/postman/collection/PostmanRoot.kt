/*
 * Models the top level of a Postman collection: `info` and `item` are required, other fields
 * default to null, and `protocolProfileBehavior` stays raw JSON.
 */
package com.intellij.httpClient.postman.converter.dto.postman.collection

import com.fasterxml.jackson.databind.JsonNode

data class PostmanRoot(
    val info: PostmanInfo,
    val item: List<PostmanItem>,
    val event: List<PostmanEvent>? = null,
    val variable: List<PostmanVariable>? = null,
    val auth: PostmanAuth? = null,
    val protocolProfileBehavior: JsonNode? = null,
)
