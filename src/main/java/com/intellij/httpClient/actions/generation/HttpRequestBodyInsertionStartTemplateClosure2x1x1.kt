/*
 * A template listener that resumes the coroutine suspended in startTemplate. When a template
 * finishes, the document is committed first, so PSI reads such as the Content-Type check see the
 * inserted text, and the coroutine resumes with true unless the template was broken off. A
 * cancelled template resumes with false without committing.
 */
package com.intellij.httpClient.actions.generation

import com.intellij.codeInsight.template.Template
import com.intellij.codeInsight.template.TemplateEditingAdapter
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiDocumentManager
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class HttpRequestBodyInsertionStartTemplateClosure2x1x1 internal constructor(private val insertion: HttpRequestBodyInsertion,
                                                                             private val editor: Editor,
                                                                             private val continuation: CancellableContinuation<Boolean>) : TemplateEditingAdapter() {

  override fun templateFinished(template: Template, brokenOff: Boolean) {
    PsiDocumentManager.getInstance(insertion.myProject).commitDocument(editor.document)
    continuation.resume(!brokenOff)
  }

  override fun templateCancelled(template: Template?) {
    continuation.resume(false)
  }
}
