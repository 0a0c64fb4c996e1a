/*
 * Adds a clickable "Preview" inline element after the file path, but only when the printer
 * supports previews and the body is HTML or PDF. The element is built lazily in the printer's
 * callback: for HTML it reuses the preview file already stored in the editor's user data under
 * HTTP_PREVIEW_FILE_DATA_KEY, and for PDF it builds one from the completed binary content and
 * stores it under that same key. Clicking opens whichever file was found through openHtmlPreview,
 * and does nothing when none was found.
 */
package com.intellij.httpClient.http.request.run.console.presentations

import com.intellij.codeInsight.hints.presentation.PresentationFactory
import com.intellij.codeInsight.hints.presentation.PresentationRenderer
import com.intellij.execution.ui.ConsoleViewContentType.NORMAL_OUTPUT
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.execution.common.CommonClientResponse
import com.intellij.httpClient.execution.common.CommonClientResponseBody
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.run.console.HttpClientMessagePrinter
import com.intellij.httpClient.http.request.run.console.HttpResponseCustomPresentation
import com.intellij.httpClient.http.request.run.console.HttpSingleResponseConsole
import com.intellij.httpClient.http.request.run.console.HttpSingleResponseConsole.HtmlPreviewFileEditorProvider.HtmlPreviewVirtualFile
import com.intellij.httpClient.http.request.run.console.presentations.inPlace.HttpInplaceSucceedResponsePresentation
import com.intellij.httpClient.http.request.run.console.presentations.inPlace.PdfPreviewFile
import com.intellij.httpClient.http.request.run.console.presentations.inPlace.isPdf
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.psi.SmartPsiElementPointer

internal class HttpResponseFilePathPresentation : HttpResponseCustomPresentation {
  override val order: HttpResponseCustomPresentation.Order
    get() = HttpResponseCustomPresentation.Order.AFTER_FILE_PATH

  override fun print(response: CommonClientResponse, requestPointer: SmartPsiElementPointer<HttpRequest>, printer: HttpClientMessagePrinter) {
    // Checked before the body is inspected, so nothing at all is printed when previews are
    // unsupported.
    if (!printer.isPreviewSupported()) return

    val body = response.body
    val isHtml = HttpInplaceSucceedResponsePresentation.isHtml(body)
    val isPdf = isPdf(body)

    // Other body types print nothing, not even the separating space.
    if (!isHtml && !isPdf) return

    // The space keeps the button from touching the preceding path text.
    printer.print(" ", NORMAL_OUTPUT)
    printer.addInlineElementOnCurrentPosition(0) { editor ->
      val preview = if (isHtml) {
        editor.getUserData(HttpSingleResponseConsole.HTTP_PREVIEW_FILE_DATA_KEY)
      }
      else {
        // Runs when the callback runs, so a PDF whose content is still arriving gives a null
        // preview and a button that does nothing when clicked.
        retrievePdfFile(body)
      }

      val presentationFactory = PresentationFactory(editor)

      // Stores the PDF preview under the HTML key, replacing any earlier value there.
      if (isPdf && preview != null) {
        editor.putUserData(HttpSingleResponseConsole.HTTP_PREVIEW_FILE_DATA_KEY, preview)
      }

      val previewPresentation = presentationFactory.referenceOnHover(presentationFactory.roundWithBackground(presentationFactory.smallText(
        RestClientBundle.message("action.HTTPClient.Preview.text"))), { _, _ ->
        if (preview != null) {
          HttpSingleResponseConsole.openHtmlPreview(preview, requestPointer.project)
        }
      })

      PresentationRenderer(previewPresentation)
    }
  }

  private fun retrievePdfFile(body: CommonClientResponseBody): HtmlPreviewVirtualFile? {
    // A non-binary body, or a missing descriptor or content, yields no preview.
    val pdfBody = (body as? CommonClientResponseBody.Binary)?.contentDescriptor?.content ?: return null
    // The preview is only available once the binary content has been fully received
    if (!pdfBody.isCompleted) return null

    val resultFile = (pdfBody.getCompleted() as CommonClientResponseBody.Binary.Content).fileWithContent
    val pdfPreviewFile = PdfPreviewFile(resultFile)
    // The name gets a "preview." prefix, so "report.pdf" becomes "preview.report.pdf"; the text
    // comes from a PdfPreviewFile wrapped around the received file.
    return HtmlPreviewVirtualFile("preview." + resultFile.name, VfsUtil.loadText(pdfPreviewFile))
  }
}
