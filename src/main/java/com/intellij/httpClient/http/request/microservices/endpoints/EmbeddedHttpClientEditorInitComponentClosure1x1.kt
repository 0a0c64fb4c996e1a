/*
 * Adapts the editor's submitRequest call into a no-argument function value.
 */
package com.intellij.httpClient.http.request.microservices.endpoints

internal class EmbeddedHttpClientEditorInitComponentClosure1x1(private val editor: EmbeddedHttpClientEditor) : () -> Unit {
  override fun invoke() {
    editor.submitRequest()
  }
}
