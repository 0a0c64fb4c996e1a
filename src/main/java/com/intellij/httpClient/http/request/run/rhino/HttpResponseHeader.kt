package com.intellij.httpClient.http.request.run.rhino

/**
 * One response header as handler scripts see it.
 */
class HttpResponseHeader(@JvmField val name: String, @JvmField val value: String)
