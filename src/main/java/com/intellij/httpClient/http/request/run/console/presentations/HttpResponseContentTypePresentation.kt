package com.intellij.httpClient.http.request.run.console.presentations

import com.intellij.codeInsight.hints.InlayPresentationFactory
import com.intellij.codeInsight.hints.presentation.PresentationFactory
import com.intellij.codeInsight.hints.presentation.PresentationRenderer
import com.intellij.codeInsight.hints.presentation.ScaleAwarePresentationFactory
import com.intellij.httpClient.execution.HttpClientUserMimeTypeRegistry
import com.intellij.httpClient.execution.common.CommonClientResponse
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.run.console.HttpClientMessagePrinter
import com.intellij.httpClient.http.request.run.console.HttpResponseCustomPresentation
import com.intellij.icons.AllIcons
import com.intellij.openapi.editor.DefaultLanguageHighlighterColors
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.ui.awt.RelativePoint
import java.awt.Point
import java.awt.event.MouseEvent
import org.apache.http.message.BasicLineParser

internal class HttpResponseContentTypePresentation : HttpResponseCustomPresentation {
  override val order = HttpResponseCustomPresentation.Order.AFTER_HEADER

  override fun print(response: CommonClientResponse,
                     requestPointer: SmartPsiElementPointer<HttpRequest>,
                     printer: HttpClientMessagePrinter) {
    val lines = response.presentationHeader.split("\n")
    // Header names are matched case-insensitively, and only the first Content-Type line is used.
    val contentTypeIndex = lines.indexOfFirst { it.startsWith("Content-Type", true) }

    if (contentTypeIndex == -1) return
    // A malformed header line quietly yields no inlay instead of throwing.
    val parsedLine = runCatching { BasicLineParser.parseHeader(lines[contentTypeIndex], null) }.getOrNull() ?: return
    val mimeType = parsedLine.elements.getOrNull(0)?.name ?: return
    // Mime types that are already predefined get no inlay.
    if (HttpClientUserMimeTypeRegistry.isPredefinedMimeType(mimeType)) return

    // distance from the Content-Type line to the end of the header block
    val offset = lines.drop(contentTypeIndex + 1).sumOf { it.length + 1 }
    printer.addInlineElementOnCurrentPosition(offset) { editor ->
      val factory = ScaleAwarePresentationFactory(editor, PresentationFactory(editor as EditorImpl))
      val mimeTypeText = factory.updatableText(mimeType)
      val space = factory.text("  ")
      val textAttributes = factory.seq(
        mimeTypeText.first,
        factory.text(" "),
        factory.inset(factory.icon(AllIcons.Actions.InlayDropTriangle, "popup_image", 1), top = 4)
      )
      val inlayWithoutMargin = factory.container(
        presentation = textAttributes,
        roundedCorners = InlayPresentationFactory.RoundedCorners(6, 6),
        background = editor.colorsScheme.getColor(DefaultLanguageHighlighterColors.INLINE_REFACTORING_SETTINGS_DEFAULT)
      )
      // The inner container acts as a margin around the rounded background before the inlay is
      // centred on the line.
      val lineCenteredInlay = factory.lineCentered(factory.container(inlayWithoutMargin))
      val inlayWithMargin = factory.seq(space, lineCenteredInlay)
      val clickableInlay = factory.mouseHandling(inlayWithMargin, object : InlayPresentationFactory.ClickListener {
        override fun onClick(event: MouseEvent, translated: Point) {
          // Only a left click opens the popup; other buttons are ignored.
          if (event.button != MouseEvent.BUTTON1) return
          // The updatable text handle is passed along so the popup can change the shown mime type
          // in place.
          createChangeMimeTypeMarkPopup(editor, mimeType, mimeTypeText.second)
            .show(RelativePoint(event))
        }
      }, null)
      PresentationRenderer(clickableInlay)
    }
  }
}
