package com.intellij.httpClient.actions.generation

import com.intellij.openapi.util.NlsContexts

/**
 * Why requests could not be generated (or only some of them), in a form to show to the user.
 */
interface HttpRequestPresentableError {
  @get:NlsContexts.DetailedDescription
  val message: String
}
