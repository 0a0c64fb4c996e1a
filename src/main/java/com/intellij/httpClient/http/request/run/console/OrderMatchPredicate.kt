/*
 * Matches a custom response presentation whose order equals the one given at construction.
 */
package com.intellij.httpClient.http.request.run.console

import com.intellij.httpClient.http.request.run.console.HttpResponseCustomPresentation.Order

private class OrderMatchPredicate(
  private val order: Order,
) : (HttpResponseCustomPresentation) -> Boolean {

  override fun invoke(it: HttpResponseCustomPresentation): Boolean {
    return it.order == order
  }
}
