package com.intellij.httpClient.execution.impl

/**
 * Sends requests run in debug mode; they are sent as in run mode.
 */
class HttpDebugRequestHandler : HttpRequestHandler()
