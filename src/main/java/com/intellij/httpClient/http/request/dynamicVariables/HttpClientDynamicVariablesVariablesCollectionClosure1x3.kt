/*
 * Returns the current UTC time as an ISO-8601 instant string ending in Z, with fractional seconds
 * only when they are nonzero.
 */
package com.intellij.httpClient.http.request.dynamicVariables

import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

internal object HttpClientDynamicVariablesVariablesCollectionClosure1x3 : () -> String {
  override operator fun invoke(): String = ZonedDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ISO_INSTANT)
}
