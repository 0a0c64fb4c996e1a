/*
 * Adds an editor button that, when clicked, inserts a `# tag` comment line into the HTTP request
 * it points to, and provides the helper that does the insertion. `addTagInlayButton` resolves the
 * request pointer only when clicked and passes two callbacks to `addTagToRequest`. On success, a
 * hint appears in the editor currently showing the request's file. On error, a hint appears in the
 * editor that holds the button. `addTagToRequest` queues navigation and an undoable write on the
 * event queue, then queues the callbacks again so they run after the write command ends.
 */
package com.intellij.httpClient.http.request.run.console.presentations

import com.intellij.codeInsight.hint.HintManager
import com.intellij.codeInsight.hints.presentation.PresentationFactory
import com.intellij.httpClient.execution.RestClientBundle.message
import com.intellij.httpClient.http.request.HttpRequestPsiUtils
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorCustomElementRenderer
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.util.NlsSafe
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.refactoring.suggested.endOffset
import com.intellij.refactoring.suggested.startOffset

internal fun addTagInlayButton(
  editor: Editor,
  requestPointer: SmartPsiElementPointer<HttpRequest>,
  @NlsSafe tag: String,
  @NlsContexts.HintText errorMessage: String,
): EditorCustomElementRenderer {
  // The cast requires an `EditorImpl`; any other `Editor` implementation throws
  // `ClassCastException` here.
  val factory = PresentationFactory(editor as EditorImpl)
  val disableRedirectsButton = DisappearOnClickButton(factory,
                                                      message("http.request.redirections.disable.button.label")) {
    // The pointer is resolved only at click time, so it is null if the request was removed after
    // printing; `addTagToRequest` turns that null into the error callback.
    val request = requestPointer.element
    val commandName = message("http.request.add.tag.command.name", tag)
    addTagToRequest(request, tag, commandName, { request ->
      val fileEditor = FileEditorManager.getInstance(request.project)
        .getSelectedEditor(request.containingFile.virtualFile) as? TextEditor
      val editor = fileEditor?.editor
      if (editor != null) {
        HintManager.getInstance().showInformationHint(editor, message("http.request.custom.presentation.tag.added.hint", tag))
      }

    }) {
      HintManager.getInstance().showInformationHint(editor, errorMessage)
    }
  }
  return disableRedirectsButton.editorCustomElementRenderer
}

internal fun addTagToRequest(
  request: HttpRequest?,
  @NlsSafe tag: String,
  @NlsContexts.Command commandName: String,
  onSuccess: (request: PsiElement) -> Unit,
  onError: () -> Unit,
) {
  // A null request fails synchronously, with no navigation and no write.
  if (request == null) {
    onError()
    return
  }
  invokeLater {
    // Navigating with focus opens the request's file before the text is changed.
    request.navigate(true)
    WriteCommandAction.writeCommandAction(request.project)
      .withName(commandName)
      .withGlobalUndo()
      .run<Throwable> {
        val document = PsiDocumentManager.getInstance(request.project).getDocument(request.containingFile)
        if (document == null) {
          invokeLater { onError() }
          return@run
        }

        // The tag goes just below an existing doc comment, with its newline in front, or else
        // directly above the request, with its newline after; either way it lands on its own line.
        // For example, a comment ending at offset 40 gets `\n# tag` inserted at 40.
        val comment = HttpRequestPsiUtils.findDocComment(request)
        if (comment != null) {
          document.insertString(comment.endOffset, "\n# $tag")
        }
        else {
          document.insertString(request.startOffset, "# $tag\n")
        }
        // Both callbacks are queued instead of being called inside the write command, so the hints
        // are shown after the edit completes.
        invokeLater { onSuccess(request) }
      }
  }
}
