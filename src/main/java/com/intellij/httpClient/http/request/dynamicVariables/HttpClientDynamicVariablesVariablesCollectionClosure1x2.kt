/*
 * Returns the current Unix time in whole seconds as a decimal string.
 */
package com.intellij.httpClient.http.request.dynamicVariables

import java.time.Instant

internal object HttpClientDynamicVariablesVariablesCollectionClosure1x2 : () -> String {
  override operator fun invoke(): String = Instant.now().epochSecond.toString()
}
