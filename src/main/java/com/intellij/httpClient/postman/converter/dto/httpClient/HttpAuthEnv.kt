package com.intellij.httpClient.postman.converter.dto.httpClient

/**
 * An auth configuration ("Security.Auth.<name>") of the generated environment.
 */
data class HttpAuthEnv(val name: String, val items: List<HttpEnvItem>)
