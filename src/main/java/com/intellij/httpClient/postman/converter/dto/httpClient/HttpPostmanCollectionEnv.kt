package com.intellij.httpClient.postman.converter.dto.httpClient

/**
 * The environment made from a collection's variables and auth settings.
 */
data class HttpPostmanCollectionEnv(val name: String, val envItems: List<HttpEnvItem>, val authItems: List<HttpAuthEnv>)
