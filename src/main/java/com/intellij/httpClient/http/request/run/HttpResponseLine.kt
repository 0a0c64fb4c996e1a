package com.intellij.httpClient.http.request.run

/**
 * One line of a streamed response; [last] marks the final one (its [value] may then be null when
 * nothing was left).
 */
class HttpResponseLine(val value: String?, val last: Boolean)
