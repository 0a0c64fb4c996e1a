/*
 * Shows a clickable inline label for a response whose Content-Type is not a predefined MIME type;
 * the label names the type and any user mark on it. `print` finds and parses the header, works out
 * where the header block ends, and registers a renderer factory with the printer. The printer
 * calls that factory with the console editor. `updatableText` returns the label together with a
 * refresh function. A left click opens `createChangeMimeTypeMarkPopup`, which lists every mark,
 * runs the chosen mark's action, then refreshes the label and shows a hint.
 */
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
import com.intellij.codeInsight.hint.HintManager
import com.intellij.codeInsight.hints.presentation.BiStatePresentation
import com.intellij.codeInsight.hints.presentation.InlayPresentation
import com.intellij.httpClient.execution.HttpClientUsersMimeTypes
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.ui.popup.LightweightWindowEvent
import com.intellij.openapi.ui.popup.ListPopup
import com.intellij.openapi.ui.popup.PopupStep
import com.intellij.openapi.ui.popup.util.BaseListPopupStep
import com.intellij.openapi.util.text.StringUtil
import com.intellij.util.ui.EmptyIcon
import org.jetbrains.annotations.Nls
import javax.swing.Icon

internal class HttpResponseContentTypePresentation : HttpResponseCustomPresentation {
  override val order = HttpResponseCustomPresentation.Order.AFTER_HEADER

  override fun print(response: CommonClientResponse,
                     requestPointer: SmartPsiElementPointer<HttpRequest>,
                     printer: HttpClientMessagePrinter) {
    val lines = response.presentationHeader.split("\n")
    // The match is a case-insensitive prefix test and only the first matching line is used.
    val contentTypeIndex = lines.indexOfFirst { it.startsWith("Content-Type", true) }

    if (contentTypeIndex == -1) return
    // Any exception from the Apache HttpCore parser becomes null, so a malformed header line adds
    // no label.
    val parsedLine = runCatching { BasicLineParser.parseHeader(lines[contentTypeIndex], null) }.getOrNull() ?: return
    // The first header element's name is the media type without parameters, e.g.
    // `application/vnd.x+json; charset=UTF-8` yields `application/vnd.x+json`.
    val mimeType = parsedLine.elements.getOrNull(0)?.name ?: return
    if (HttpClientUserMimeTypeRegistry.isPredefinedMimeType(mimeType)) return

    // distance from the Content-Type line to the end of the header block
    val offset = lines.drop(contentTypeIndex + 1).sumOf { it.length + 1 }
    printer.addInlineElementOnCurrentPosition(offset) { editor ->
      val factory = ScaleAwarePresentationFactory(editor, PresentationFactory(editor as EditorImpl))
      // `first` is the label presentation; `second` re-renders it and is handed to the popup as
      // its refresh callback.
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
      val lineCenteredInlay = factory.lineCentered(factory.container(inlayWithoutMargin))
      val inlayWithMargin = factory.seq(space, lineCenteredInlay)
      val clickableInlay = factory.mouseHandling(inlayWithMargin, object : InlayPresentationFactory.ClickListener {
        override fun onClick(event: MouseEvent, translated: Point) {
          // Only the primary mouse button opens the popup.
          if (event.button != MouseEvent.BUTTON1) return
          createChangeMimeTypeMarkPopup(editor, mimeType, mimeTypeText.second)
            .show(RelativePoint(event))
        }
      }, null)
      PresentationRenderer(clickableInlay)
    }
  }
}

/**
 * The label text includes the mark's presentable name only when the user has marked this MIME
 * type.
 */
private fun messageForMimeType(mimeType: String): @Nls String {
  val mark = HttpClientUsersMimeTypes.usersMimeTypeMark(mimeType)
  return if (mark == null) {
    RestClientBundle.message("http.request.mime.type.registry.inlay.text", mimeType)
  }
  else {
    RestClientBundle.message("http.request.mime.type.registry.inlay.with.mark.text", mimeType, mark.presentableName)
  }
}

internal fun InlayPresentationFactory.updatableText(mimeType: String): Pair<InlayPresentation, () -> Unit> {
  val presentationProvider = { text(messageForMimeType(mimeType)) }
  // Both states use the same provider, so `flipState` switches to a presentation produced anew
  // from the provider, and the label can pick up a mark changed since it was first shown.
  val biStatePresentation = BiStatePresentation(presentationProvider, presentationProvider, true)
  return biStatePresentation to { -> biStatePresentation.flipState() }
}

internal fun createChangeMimeTypeMarkPopup(editor: Editor, mimeType: String, updateOnChange: () -> Unit): ListPopup {
  val options = mutableListOf<MarkMimeTypeAction>()
  // There is one option per mark enum value, in declaration order.
  for (mark in HttpClientUserMimeTypeRegistry.MimeTypeMark.values()) {
    val action = MarkMimeTypeAction(mimeType, mark)
    options.add(action)
  }


  // One synthetic event with an empty data context is shared by every `isSelected` and
  // `actionPerformed` call in this popup.
  val e: AnActionEvent = AnActionEvent.createFromDataContext("", null, SimpleDataContext.EMPTY_CONTEXT)
  val popup = JBPopupFactory.getInstance().createListPopup(object : BaseListPopupStep<MarkMimeTypeAction>(
    RestClientBundle.message("http.request.mime.type.registry.action.popup.title", StringUtil.shortenTextWithEllipsis(mimeType, 20, 4, true)), options) {
    override fun getIconFor(value: MarkMimeTypeAction): Icon? {
      // Unselected rows get a 13-pixel empty icon so their text stays aligned with the checked
      // row.
      if (value.isSelected(e)) return AllIcons.Actions.Checked
      return EmptyIcon.ICON_13
    }

    override fun getTextFor(value: MarkMimeTypeAction): String {
      return value.templatePresentation.text
    }

    override fun onChosen(selectedValue: MarkMimeTypeAction,
                          finalChoice: Boolean): PopupStep<*>? {
      // `doFinalStep` closes the popup and runs the mark action as its final step.
      return doFinalStep { selectedValue.actionPerformed(e) }
    }
  })
  popup.addListener((object : JBPopupListener {
    override fun onClosed(event: LightweightWindowEvent) {
      // Only a closing with an accepted choice refreshes; a cancelled popup changes nothing.
      if (!event.isOk) return
      // The refresh and the hint are queued separately, and the refresh is queued first.
      invokeLater { updateOnChange() }
      invokeLater {
        val hintManager = HintManager.getInstance()
        hintManager.showInformationHint(editor, RestClientBundle.message("http.request.mime.type.registry.hint.message"))
      }
    }
  }))
  return popup
}
