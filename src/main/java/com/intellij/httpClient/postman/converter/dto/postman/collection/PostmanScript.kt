/*
 * Models a script entry whose fields all default to null; `src` reuses the `PostmanUrl` type.
 */
package com.intellij.httpClient.postman.converter.dto.postman.collection

data class PostmanScript(
    val id: String? = null,
    val type: String? = null,
    val exec: PostmanExec? = null,
    val src: PostmanUrl? = null,
    val name: String? = null
)
