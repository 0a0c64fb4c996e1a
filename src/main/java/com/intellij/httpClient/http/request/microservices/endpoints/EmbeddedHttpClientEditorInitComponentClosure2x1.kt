/*
 * Adapts the editor's openFileInEditor call into a no-argument function value, called once per
 * invoke.
 */
package com.intellij.httpClient.http.request.microservices.endpoints

internal class EmbeddedHttpClientEditorInitComponentClosure2x1(private val editor: EmbeddedHttpClientEditor) : () -> Unit {
  override fun invoke() {
    editor.openFileInEditor()
  }
}
