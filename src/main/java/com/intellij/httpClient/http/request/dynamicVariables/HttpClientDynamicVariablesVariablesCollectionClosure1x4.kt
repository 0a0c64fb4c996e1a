/*
 * Returns a random integer from 0 to 1000 inclusive, because the upper bound of nextInt is
 * exclusive.
 */
package com.intellij.httpClient.http.request.dynamicVariables

internal object HttpClientDynamicVariablesVariablesCollectionClosure1x4 : () -> String {
  override operator fun invoke(): String = HttpClientDynamicVariablesRandomProvider.random.nextInt(0, 1001).toString()
}
