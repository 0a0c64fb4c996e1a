/*
 * Prints a successful HTTP response to the console with content embedded in place. The header is
 * printed first, on the calling thread. A coroutine in the HTTP client scope then calls the
 * subclass's addEmbedContent, and afterwards prints the file path, status and cookie storage on
 * the EDT. Failures go to the shared exception handler, and the finish callback runs on the EDT in
 * every case. The nested panel sizes embedded previews from the editor that hosts it.
 */
package com.intellij.httpClient.http.request.run.console.presentations.inPlace

import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.httpClient.execution.common.CommonClientResponse
import com.intellij.httpClient.execution.common.CommonClientResponseBody
import com.intellij.httpClient.http.request.HttpClientCoroutinesService
import com.intellij.httpClient.http.request.httpClientTasks
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.run.HttpRequestResponseFileResult
import com.intellij.httpClient.http.request.run.console.HttpClientMessagePrinter
import com.intellij.httpClient.http.request.run.console.HttpResponsePresentation
import com.intellij.httpClient.http.request.run.console.HttpSucceedResponsePresentation
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.editor.impl.EditorComponentImpl
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.project.Project
import com.intellij.psi.SmartPsiElementPointer
import java.util.function.Predicate
import javax.swing.JPanel
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class HttpInplaceResponseWithEmbedContentPresentation(response: CommonClientResponse, request: SmartPsiElementPointer<HttpRequest>, withCookieJar: Boolean) : HttpSucceedResponsePresentation(response, request, withCookieJar) {
  protected val body: CommonClientResponseBody = response.body

  override fun print(project: Project, printer: HttpClientMessagePrinter, pathToResponse: HttpRequestResponseFileResult?, fileType: FileType, isValid: Predicate<in FileType>, responseFoldingModelProvider: HttpResponsePresentation.HttpResponseFoldingModelFactory?, onFinishPrinting: Runnable?) {
    printHeader(printer, responseFoldingModelProvider, true)

    // The modality is captured on the calling thread and added to the scope, so the EDT switches
    // made later run under the caller's modality state.
    val modalityState = ModalityState.defaultModalityState()
    HttpClientCoroutinesService.getInstance(project).scope(Dispatchers.httpClientTasks + modalityState.asContextElement()).launch {
      try {
        addEmbedContent(project, printer, fileType)

        // The printer output is UI work, so these steps run on the EDT, and only after the
        // embedded content has been added.
        withContext(Dispatchers.EDT) {
          printResponseFilePath(printer, pathToResponse)
          printer.print("\n\n", ConsoleViewContentType.NORMAL_OUTPUT)
          printStatus(printer)
          printCookieStorage(project, printer)
        }
      }
      catch (ex: Exception) {
        handleResponsePrintingException(ex, printer)
      }
      finally {
        // NonCancellable lets the callback still run on the EDT when the coroutine was cancelled,
        // because a plain context switch would throw at that point.
        withContext(NonCancellable + Dispatchers.EDT) {
          onFinishPrinting?.run()
        }
      }
    }
  }

  /**
   * Called off the EDT inside the launched coroutine. If it throws, the path, status and cookie
   * output is skipped and the handler runs instead.
   */
  abstract suspend fun addEmbedContent(project: Project, printer: HttpClientMessagePrinter, fileType: FileType)

  open class HttpResponsePreview : JPanel() {
    companion object {
      const val MIN_WIDTH: Int = 200
    }

    // Visible width 800 with a 15 px scrollbar gives 785, while visible width 150 is clamped up to
    // MIN_WIDTH, 200.
    fun calculateWidth(editor: EditorImpl): Int = max(editor.scrollingModel.visibleArea.width - editor.scrollPane.verticalScrollBar.width, MIN_WIDTH)

    // Walks up the parent chain to find the enclosing editor component
    protected fun getEditor(): EditorImpl? {
      // The search starts at the parent, not at the panel itself, and returns null when no
      // enclosing editor component exists.
      return generateSequence(parent, { it.parent })
        .filterIsInstance<EditorComponentImpl>()
        .firstOrNull()?.editor
    }
  }
}
