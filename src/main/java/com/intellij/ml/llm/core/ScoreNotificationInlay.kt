/*
 * Shows a one-line rating prompt as an inlay; the two answers are told apart by the click's x,
 * measured against the widths of prefixes of the same text. Disposing the inlay also drops its
 * document listener.
 */
@file:JvmName("ScoreNotificationInlay")

package com.intellij.ml.llm.core

import com.intellij.codeInsight.hints.presentation.PresentationRenderer
import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.LLMOnHoverButton
import com.intellij.ml.llm.LLMStatePresentation
import com.intellij.ml.llm.LLMTextPresentation
import com.intellij.ml.llm.core.statistics.ScoreResult
import com.intellij.ml.llm.core.statistics.StatisticsIdeActivities
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.Inlay
import com.intellij.openapi.editor.colors.EditorFontType
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.TextRange
import java.awt.Point
import java.awt.event.MouseEvent

/**
 * Shows "Rate the result: Good | Bad" at [offset] (below its line as a block inlay, or after the
 * line end). A click on either answer scores [activity] and removes the inlay; an edit inside
 * [range] removes it unanswered. Showing it counts as the result being shown.
 */
fun showScoreNotificationInlay(project: Project,
                               editor: Editor,
                               activity: StatisticsIdeActivities,
                               offset: Int,
                               range: TextRange,
                               blockInlay: Boolean = false) {
  // A disposed project gets no inlay and no shown event.
  if (project.isDisposed) return
  activity.shown()
  val question = LLMBundle.message("inlay.score.question")
  val good = LLMBundle.message("inlay.score.good")
  val bad = LLMBundle.message("inlay.score.bad")
  val text = "$question $good | $bad"

  // Declared before the click handler so the handler can dispose the inlay once it exists.
  var inlay: Inlay<PresentationRenderer>? = null
  val onClick = { _: MouseEvent, point: Point ->
    val metrics = editor.contentComponent.getFontMetrics(editor.colorsScheme.getFont(EditorFontType.PLAIN))
    val goodStart = metrics.stringWidth("$question ")
    val badStart = metrics.stringWidth("$question $good | ")
    val result = when {
      // Example: goodStart 100, end of Good 130, badStart 150; x 120 scores YES, x 140 on the
      // separator and x 50 score nothing, x 160 scores NO.
      point.x >= badStart -> ScoreResult.NO
      point.x >= goodStart && point.x < metrics.stringWidth("$question $good") -> ScoreResult.YES
      else -> null
    }
    if (result != null) {
      // Only a hit scores and removes the inlay; a miss returns false and keeps it.
      activity.scored(result)
      inlay?.let { Disposer.dispose(it) }
    }
    result != null
  }
  // Only the hovered look is underlined; the default click test marks every point clickable, so
  // the hand cursor shows over the whole text, separator included.
  val button = LLMOnHoverButton(LLMTextPresentation(editor, text, false), LLMTextPresentation(editor, text, true), onClick)
  val presentation = ScorePresentation(editor, button)
  inlay = if (blockInlay) {
    editor.inlayModel.addBlockElement(offset, true, false, 0, PresentationRenderer(presentation))
  }
  else {
    editor.inlayModel.addAfterLineEndElement(offset, true, PresentationRenderer(presentation))
  }
  // When no inlay was added, no listener is set up.
  val shownInlay = inlay ?: return
  // The inlay is the listener's parent disposable, so the listener goes away with it.
  editor.document.addDocumentListener(object : DocumentListener {
    override fun beforeDocumentChange(event: DocumentEvent) {
      // Runs before the change is applied, so the offset is checked against the unedited text.
      if (range.contains(event.offset)) Disposer.dispose(shownInlay)
    }
  }, shownInlay)
}

private class ScorePresentation(editor: Editor, button: LLMOnHoverButton) : LLMStatePresentation<Unit>(editor, button, Unit) {
  override fun mouseClicked(event: MouseEvent, translated: Point) {
    // The button's handler does the scoring and disposing; its return value is not needed here.
    currentPresentation.onClick(event, translated)
    super.mouseClicked(event, translated)
  }
}
