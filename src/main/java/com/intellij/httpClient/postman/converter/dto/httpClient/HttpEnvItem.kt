package com.intellij.httpClient.postman.converter.dto.httpClient

/**
 * A variable of the generated environment; secrets go to the private environment file.
 */
data class HttpEnvItem(val name: String, val value: String, val isSecret: Boolean = false)
