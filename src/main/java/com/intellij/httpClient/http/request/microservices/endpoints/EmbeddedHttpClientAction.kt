package com.intellij.httpClient.http.request.microservices.endpoints

/**
 * An action run on the embedded editor for a highlighted range; true when it was carried out.
 */
internal typealias EmbeddedHttpClientAction = suspend (EmbeddedHttpClientEditor) -> Boolean
