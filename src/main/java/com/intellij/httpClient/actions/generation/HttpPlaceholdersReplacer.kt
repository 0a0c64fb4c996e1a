/*
 * Turns every placeholder in the given requests into an editable field of one inline live
 * template, runs it in the editor, and suspends until the user finishes or cancels it. The
 * project, file and document all come from the first request. The template builder is made only
 * after the document is committed, and placeholder ranges become fields VAR0, VAR1 and so on, each
 * prefilled with its current text. The template starts inside a write command with the caret at
 * the file start, and the caret is restored only when the template finishes.
 */
package com.intellij.httpClient.actions.generation

import com.intellij.codeInsight.template.Template
import com.intellij.codeInsight.template.TemplateBuilderImpl
import com.intellij.codeInsight.template.TemplateEditingAdapter
import com.intellij.codeInsight.template.TemplateManager
import com.intellij.codeInsight.template.impl.ConstantNode
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.HttpRequestPlaceholderUtil
import com.intellij.httpClient.http.request.HttpRequestPsiFile
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
import com.intellij.refactoring.suggested.startOffset
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class HttpPlaceholdersReplacer(private val requests: Collection<HttpRequest>) {
  init {
    // An empty collection fails here with IllegalArgumentException, before first() below could
    // throw.
    require(requests.isNotEmpty())
  }

  private val project: Project = requests.first().project
  private val file: HttpRequestPsiFile = requests.first().containingFile as HttpRequestPsiFile
  /**
   * Throws IllegalArgumentException when the file has no document.
   */
  private val document: Document = requireNotNull(PsiDocumentManager.getInstance(project).getDocument(file))

  suspend fun replace(editor: Editor) {
    // Resumes only from the committed-document callback, so the builder is created once the PSI
    // matches the document text that the ranges are read from.
    val templateBuilder = suspendCoroutine { continuation ->
      PsiDocumentManager.getInstance(project).performForCommittedDocument(document) {
        continuation.resume(TemplateBuilderImpl(file))
      }
    }

    // The index runs across all requests in order, so two placeholders in the first request and
    // one in the second become VAR0, VAR1 and VAR2.
    requests.asSequence().flatMap { HttpRequestPlaceholderUtil.findAllPlaceholders(it).asSequence() }
      .forEachIndexed { index, range ->
        templateBuilder.replaceElement(file, range, "VAR$index", ConstantNode(range.subSequence(document.charsSequence).toString()), true)
      }

    suspendCancellableCoroutine { continuation ->
      WriteCommandAction.runWriteCommandAction(
        project,
        RestClientBundle.message("http.request.placeholder.inspection.message.fix"),
        "Generate.Http.Request",
        Runnable {
          // If the coroutine was cancelled before the write action ran, no template is started and
          // the caret is left alone.
          if (continuation.isCancelled) return@Runnable

          val template = templateBuilder.buildInlineTemplate()
          // Saved so the caret can return here after a normal finish; a cancelled template leaves
          // the caret where it ends up.
          val prevCaretState = editor.caretModel.offset
          editor.caretModel.moveToOffset(file.startOffset)
          TemplateManager.getInstance(project).startTemplate(editor, template, object : TemplateEditingAdapter() {
            override fun templateFinished(template: Template, brokenOff: Boolean) {
              // A cancelled continuation must not be resumed, so both callbacks return early in
              // that case.
              if (continuation.isCancelled) return

              editor.caretModel.moveToOffset(prevCaretState)
              continuation.resume(Unit)
            }

            override fun templateCancelled(template: Template?) {
              if (continuation.isCancelled) return

              continuation.resume(Unit)
            }
          })
        })
    }
  }
}
