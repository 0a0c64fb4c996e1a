package com.intellij.httpClient.http.request.run

/**
 * What a response handler script leaves: the tests it registered, to be run against the response.
 */
class HttpResponseExecutionResult(val tests: List<HttpClientTest>)
