/*
 * Encodes and decodes form text as UTF-8. URLEncoder turns a space into "+", so "a b&c" becomes
 * "a+b%26c", and decode reverses it.
 */
package com.intellij.httpClient.http.request.run.rhino

import org.mozilla.javascript.Context
import java.net.URLDecoder
import java.net.URLEncoder

/**
 * Form encoding for the stdlib's URLSearchParams.
 */
internal class HttpClientRhinoHandlerInitStdLibClosure(private val context: Context) {
  fun encode(value: String): String = URLEncoder.encode(value, Charsets.UTF_8)

  fun decode(value: String): String = URLDecoder.decode(value, Charsets.UTF_8)
}
