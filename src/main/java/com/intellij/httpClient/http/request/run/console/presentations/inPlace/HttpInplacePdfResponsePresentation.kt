/*
 * Shows a PDF response body as an inline preview in the HTTP response console. The constructor
 * accepts only PDF bodies. addEmbedContent waits for the binary content to reach a file. If the
 * inline PDF setting is on, it builds an HTML preview editor on the EDT and inserts it through the
 * printer, keeping the returned Disposable so that removePreviewInlay can dispose the inlay later.
 */
package com.intellij.httpClient.http.request.run.console.presentations.inPlace

import com.intellij.httpClient.execution.common.CommonClientResponse
import com.intellij.httpClient.execution.common.CommonClientResponseBody
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.run.console.HttpClientMessagePrinter
import com.intellij.httpClient.http.request.run.console.HttpSingleResponseConsoleSettings
import com.intellij.httpClient.http.request.run.console.editor.HtmlPreviewFileEditor
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.EDT
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.psi.SmartPsiElementPointer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.awt.Dimension
import kotlin.math.max

class HttpInplacePdfResponsePresentation(
  response: CommonClientResponse,
  request: SmartPsiElementPointer<HttpRequest>,
  withCookieJar: Boolean,
) : HttpInplaceResponseWithEmbedContentPresentation(response, request, withCookieJar) {

  /**
   * Stays null until a preview is inserted, so removePreviewInlay does nothing before that.
   */
  private var previewDisposable: Disposable? = null

  init {
    // A non-PDF body makes construction throw IllegalStateException.
    check(response.body.isPdf)
  }

  override fun previewCanBeOpened(): Boolean = true

  override suspend fun addEmbedContent(project: Project, printer: HttpClientMessagePrinter, fileType: FileType) {
    val ext = body.fileHint?.fileExtensionHint
    val fileTypeHint = body.fileHint?.fileTypeHint
    // Nothing to show without any hint about the file
    if (ext == null && fileTypeHint == null) return

    // The content is awaited even when inline preview is disabled, because the setting is checked
    // only afterwards.
    val pdfFile = awaitForContent(body as CommonClientResponseBody.Binary, printer, response::executionTime).fileWithContent

    if (!HttpSingleResponseConsoleSettings.getInstance().pdfPreviewInlineIsEnabled) return

    val previewFile = PdfPreviewFile(pdfFile)

    // Swing components are created and inserted on the event dispatch thread.
    withContext(Dispatchers.EDT) {
      val editor = HtmlPreviewFileEditor(previewFile)
      previewDisposable = printer.addInlineEmbeddedComponent(MyPdfPreview(editor), editor)
    }
  }

  fun removePreviewInlay() {
    previewDisposable?.let { disposable ->
      Disposer.dispose(disposable)
    }
  }


  private class MyPdfPreview(val previewEditor: HtmlPreviewFileEditor) : HttpResponsePreview() {
    init {
      add(previewEditor.component)
      isOpaque = false
    }

    /**
     * Without an editor this returns 0x0; otherwise the width is at least MIN_WIDTH, the height is
     * fixed at 600, and the inner component is resized to match.
     */
    override fun getPreferredSize(): Dimension {
      val result = Dimension()
      getEditor()?.let { editor ->
        result.width = max(calculateWidth(editor), MIN_WIDTH)
        result.height = 600

        previewEditor.component.preferredSize = result
      }
      return result
    }
  }
}
