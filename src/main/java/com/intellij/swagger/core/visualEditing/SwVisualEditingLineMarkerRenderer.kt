/*
 * Shows a gutter marker for one line range of a document, drawing a primary icon that stays
 * visible under a secondary icon that appears only while the mouse hovers over that range. The
 * with… builders set the icons, and subscribedToMouseEvents starts a child coroutine that collects
 * the project-wide mouse events from SwVisualEditingActionsService. processMouseEvent turns each
 * event into a repaint request and switches the secondary layer on or off. repaintGutter then
 * repaints on the EDT, and dispose cancels the coroutine so collection stops once the highlighter
 * is gone.
 */
package com.intellij.swagger.core.visualEditing

import com.intellij.icons.AllIcons
import com.intellij.openapi.application.EDT
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.ex.EditorGutterComponentEx
import com.intellij.swagger.core.providers.SwMergeableLineMarkerRenderer
import com.intellij.swagger.core.visualEditing.utils.SwInterval
import com.intellij.swagger.core.visualEditing.utils.findSmallestSubtreeFor
import com.intellij.ui.LayeredIcon
import com.intellij.util.childScope
import javax.swing.Icon
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class SwVisualEditingLineMarkerRenderer(
  private val lineMarker: SwVisualEditingActionLineMarker,
  val lineRange: SwInterval,
  private val document: Document
) : SwMergeableLineMarkerRenderer(lineMarker, AllIcons.General.Add) {

  /**
   * Stays null until subscribedToMouseEvents runs, so dispose does nothing before that call.
   */
  private var coroutineScope: CoroutineScope? = null

  /**
   * Layer 0 holds the primary icon and layer 1 the hideable secondary icon; layer 1 starts
   * disabled, so nothing extra is drawn until a hover enables it.
   */
  private val compositeIcon: LayeredIcon = LayeredIcon(2).apply {
    setIcon(null, 0)
    setIcon(AllIcons.General.Add, 1)
    setLayerEnabled(0, true)
    setLayerEnabled(1, false)
  }

  /**
   * One request is reused for every event, and it always targets the first line of lineRange.
   */
  private val currentLineRepaintRequest = SwGutterRepaintRequest.RepaintLine(lineRange.start)

  override fun dispose() {
    thisLogger().debug("CANCEL SCOPE for $lineRange in $this")
    coroutineScope?.cancel("Corresponding range highlighter is disposed")
  }

  /**
   * Replaces layer 1 but leaves it hidden; from then on only setVisible controls whether it shows.
   */
  fun withHideableSecondaryIcon(icon: Icon): SwVisualEditingLineMarkerRenderer {
    compositeIcon.let {
      it.setIcon(icon, 1)
      it.setLayerEnabled(1, false)
    }
    return this
  }

  /**
   * A null icon also disables layer 0, so the layer is enabled only when there is something to
   * draw.
   */
  fun withAlwaysVisiblePrimaryIcon(icon: Icon?): SwVisualEditingLineMarkerRenderer {
    compositeIcon.let {
      it.setIcon(icon, 0)
      it.setLayerEnabled(0, icon != null)
    }
    return this
  }

  fun subscribedToMouseEvents(): SwVisualEditingLineMarkerRenderer {
    val actionsService = SwVisualEditingActionsService.getInstance(lineMarker.project)
    // Runs as a child of the service scope, so cancelling either this scope in dispose or the
    // service's scope stops collection.
    coroutineScope = actionsService.coroutineScope.childScope(Dispatchers.Default)
    coroutineScope?.launch {
      // collectLatest cancels an unfinished repaint when a newer event arrives, so only the latest
      // hover state gets painted.
      actionsService.mouseEvents.collectLatest { event ->
        when (val repaintRequest = processMouseEvent(event)) {
          is SwGutterRepaintRequest.RepaintLine -> repaintGutter(event, repaintRequest)
          is SwGutterRepaintRequest.DoNothing -> Unit
        }
      }
    }
    return this
  }

  private suspend fun repaintGutter(
    event: SwEditorMouseEvent,
    repaintRequest: SwGutterRepaintRequest.RepaintLine
  ) {
    // Gutters that are not EditorGutterComponentEx are skipped without repainting.
    val gutterComponent = (event.editor.gutter as? EditorGutterComponentEx) ?: return

    // Swing repaints are done on the EDT.
    withContext(Dispatchers.EDT) {
      when (event) {
        // Do partial repainting
        is SwEditorMouseEvent.HoverLine -> {
          // On hover, only a strip one line tall is repainted: it runs from x 0 to the whitespace
          // separator at the y of the requested line; other events repaint the whole gutter.
          val lineWidth = gutterComponent.whitespaceSeparatorOffset
          val effectiveYCoordinate = event.editor.visualLineToY(repaintRequest.line)
          val lineHeight = event.editor.lineHeight

          gutterComponent.repaint(0, effectiveYCoordinate, lineWidth, lineHeight)
        }

        else -> gutterComponent.repaint()
      }
    }
  }

  private fun processMouseEvent(event: SwEditorMouseEvent): SwGutterRepaintRequest =
    when {
      // An event from an editor showing another document hides layer 1 but still asks for a
      // repaint.
      event.editor.document != document -> setVisible(false).let { currentLineRepaintRequest }
      event is SwEditorMouseEvent.HoverLine && event.editor.document == this.document -> {
        val visible = shouldMakeMarkerVisible(event, document)
        setVisible(visible)
        currentLineRepaintRequest
      }

      event is SwEditorMouseEvent.HoverLine && event.editor.document != this.document
      || event is SwEditorMouseEvent.ExitEditorArea -> {
        // if mouse moved from our document to other one
        setVisible(false)
        currentLineRepaintRequest
      }

      else -> SwGutterRepaintRequest.DoNothing
    }

  /**
   * Renderers are equal by lineRange alone, ignoring icons and marker.
   */
  override fun equals(other: Any?) = other is SwVisualEditingLineMarkerRenderer && other.lineRange == lineRange

  override fun hashCode(): Int = lineRange.hashCode()

  private fun shouldMakeMarkerVisible(event: SwEditorMouseEvent.HoverLine, document: Document): Boolean =
    isMouseOverSmallestHighlightedRange(event, document)

  // Check if mouse is over line that is partially in the smallest range or smallest range itself or an empty line between
  // 2 ranges or after last range
  private fun isMouseOverSmallestHighlightedRange(event: SwEditorMouseEvent.HoverLine, document: Document): Boolean {
    // we are not even inside currently processing range
    if (!lineRange.contains(event.line)) return false

    val smallestTreeWithCurrentLine = document.findSmallestSubtreeFor(
      lineMarker.project,
      event.line,
    ) ?: return false

    // Smallest range to which we want to decorate line
    val smallestSubtreeStartOffset = smallestTreeWithCurrentLine.firstSubtreeStart

    // hovered line is earlier then smallestSubtreeStartOffset
    // it means we must show marker in itself + previous line + (all lines up to the earliest line
    // where we have tree)
    return ((smallestSubtreeStartOffset == null || smallestSubtreeStartOffset >= event.line
            // range where mouse hovers over is decorated with our marker
      ) && smallestTreeWithCurrentLine.range == this.lineRange)
  }

  override fun getIcon(): LayeredIcon = compositeIcon

  /**
   * True while a hover keeps layer 1 enabled.
   */
  fun isHideableIconVisibleNow() = compositeIcon.isLayerEnabled(1)

  private fun setVisible(visible: Boolean) = compositeIcon.setLayerEnabled(1, visible)
}
