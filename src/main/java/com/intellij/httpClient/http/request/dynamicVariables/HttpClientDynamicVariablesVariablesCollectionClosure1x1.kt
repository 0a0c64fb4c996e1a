/*
 * Yields a fresh random UUID string on each call, in standard hyphenated form.
 */
package com.intellij.httpClient.http.request.dynamicVariables

import java.util.UUID

internal object HttpClientDynamicVariablesVariablesCollectionClosure1x1 : () -> String {
  override operator fun invoke(): String = UUID.randomUUID().toString()
}
