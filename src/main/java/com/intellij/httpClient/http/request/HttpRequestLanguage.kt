package com.intellij.httpClient.http.request

import com.intellij.lang.Language

/**
 * The language of .http request files.
 */
object HttpRequestLanguage : Language("HTTP Request")
