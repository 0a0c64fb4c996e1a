/*
 * Once the template ends, moves the caret to the end of the first target's host, or does nothing
 * if its pointer no longer resolves.
 */
package com.intellij.httpClient.actions.generation

import com.intellij.httpClient.http.request.psi.HttpRequestTarget
import com.intellij.openapi.editor.Editor
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.refactoring.suggested.endOffset

internal class HttpHostChooserChooseHostClosure3x1x1(
  private val firstHostPointer: SmartPsiElementPointer<HttpRequestTarget>,
  private val editor: Editor,
) : (Boolean) -> Unit {
  override fun invoke(finished: Boolean) {
    firstHostPointer.element?.host?.endOffset?.let {
      editor.caretModel.moveToOffset(it)
    }
  }
}
