/*
 * Shows a mini action toolbar holding a split run button inside the editor gutter on a request
 * line. The panel is a custom-position line marker renderer, and each paint of its line sets its
 * vertical bounds. Through correspondingGutterIconRenderer it also supplies a zero-height icon
 * whose width is the panel's preferred width, so the gutter reserves room for it. When the gutter
 * paints that icon, the x it passes becomes the panel's horizontal position. The panel draws
 * itself only when the gutter reports its own icon renderer at the panel's centre, and it is
 * disposed together with the editor's text editor.
 */
package com.intellij.httpClient.http.request.run.v2

import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.ActionToolbarListener
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.colors.EditorColors
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.editor.ex.EditorGutterComponentEx
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.editor.markup.ActiveGutterRenderer
import com.intellij.openapi.editor.markup.GutterIconRenderer
import com.intellij.openapi.editor.markup.LineMarkerRendererEx
import com.intellij.openapi.fileEditor.impl.text.TextEditorProvider
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.ScalableIcon
import com.intellij.ui.icons.CopyableIcon
import java.awt.BorderLayout
import java.awt.Component
import java.awt.Dimension
import java.awt.Graphics
import java.awt.Point
import java.awt.Rectangle
import java.awt.event.MouseEvent
import javax.swing.Icon
import javax.swing.JPanel
import kotlin.math.roundToInt

class HttpRequestRunLineMarkerV2(actions: List<AnAction>, editor: EditorEx, tooltipProvider: () -> String) : JPanel(BorderLayout()), ActiveGutterRenderer, LineMarkerRendererEx, Disposable {

  /**
   * The logical line compared with the caret line to choose the caret-row background; -1 until
   * set, so it matches no caret line.
   */
  var line: Int = -1
  private val toolbar: ActionToolbar
  private val editorGutterComponent: EditorGutterComponentEx = editor.gutterComponentEx
  private val splitButtonAction: HttpRequestRunSplitButtonOnGutterAction
  /**
   * While paintIcon runs, getIconWidth returns this cached width instead of reading preferredSize
   * again; outside painting, each call refreshes it.
   */
  private var lastWidth: Int = -1
  private var inPainting = false
  val correspondingGutterIconRenderer: GutterIconRenderer

  init {
    // Throws IllegalArgumentException for any other editor implementation.
    require(editor is EditorImpl)
    val actionGroup = DefaultActionGroup().apply {
      addAll(actions)
    }
    splitButtonAction = HttpRequestRunSplitButtonOnGutterAction(actionGroup, editor, this)
    lastWidth = -1

    correspondingGutterIconRenderer = object: GutterIconRenderer(), DumbAware {
      override fun getPopupMenuActions(): ActionGroup {
        return splitButtonAction.getActions()
      }

      override fun getTooltipText(): String {
        return tooltipProvider()
      }

      override fun getAccessibleName(): String {
        return tooltipProvider()
      }

      // Equality is by identity, so the centre check in paint matches only this exact renderer.
      override fun equals(other: Any?): Boolean {
        return other === this
      }

      // Delegates to the owning panel's hash, which is stable for this single instance.
      override fun hashCode(): Int {
        return this@HttpRequestRunLineMarkerV2.hashCode()
      }

      override fun getIcon(): Icon {
        return object: ScalableIcon, CopyableIcon {
          override fun paintIcon(c: Component?, g: Graphics?, x: Int, y: Int) {
            inPainting = true
            try {
              updateHorizontalPosition(x)
            } finally {
              inPainting = false
            }
          }

          override fun getIconWidth(): Int {
            if (!inPainting) {
              lastWidth = this@HttpRequestRunLineMarkerV2.preferredSize.width
            }
            return lastWidth
          }

          override fun getIconHeight(): Int {
            return 0
          }

          /**
           * Returns the same instance, so scaling a copy still changes the shared split button
           * scale.
           */
          override fun copy(): Icon {
            return this
          }

          override fun getScale(): Float {
            return splitButtonAction.scale
          }

          /**
           * Scaling changes the split button's scale in place instead of building a new icon.
           */
          override fun scale(scaleFactor: Float): Icon {
            splitButtonAction.scale = scaleFactor
            return this
          }
        }
      }
    }

    toolbar = ActionManager.getInstance().createActionToolbar("ICON_NAVIGATION", DefaultActionGroup().apply {
      add(splitButtonAction)
    }, true)
    // Revalidates only when the preferred size differs from the one seen at the previous update;
    // the listener is registered with this panel as its parent disposable.
    toolbar.addListener(object : ActionToolbarListener {

      var prevSize: Dimension? = null

      override fun actionsUpdated() {
        if (prevSize != this@HttpRequestRunLineMarkerV2.preferredSize) {
          prevSize = this@HttpRequestRunLineMarkerV2.preferredSize
          revalidate()
        }
      }
    }, this)
    toolbar.setTargetComponent(editor.contentComponent)
    toolbar.setMiniMode(true)
    add(toolbar.component, BorderLayout.CENTER)
    background = null
    isOpaque = true
    // Ties this panel's lifetime to the text editor that owns the editor.
    Disposer.register(TextEditorProvider.getInstance().getTextEditor(editor), this)
  }

  override fun paint(editor: Editor, g: Graphics, r: Rectangle) {
    if (editor.caretModel.logicalPosition.line == line) {
      background = editor.colorsScheme.getColor(EditorColors.CARET_ROW_COLOR)
    } else {
      background = null
    }
    // Centres the panel vertically in the line. For example, line height 20 and preferred height
    // 16 give a gap of 2, so y = r.y + 2. The gap turns negative if the panel is taller than the
    // line.
    val gap = (editor.lineHeight - this@HttpRequestRunLineMarkerV2.preferredSize.height) / 2
    // Bounds are reset and revalidated only when the vertical position changes, not on every
    // paint.
    if (bounds.y != r.y + gap) {
      setBounds(bounds.x, r.y + gap, preferredSize.width, preferredSize.height)
      revalidate()
    }
  }

  /**
   * Called from the gutter icon's paintIcon with the x the gutter chose for the icon; like paint,
   * it acts only when the position moves.
   */
  private fun updateHorizontalPosition(x: Int) {
    if (bounds.x != x) {
      setBounds(x, bounds.y, preferredSize.width, preferredSize.height)
      revalidate()
    }
  }

  override fun paint(g: Graphics?) {
    // paint only when the gutter renderer at the center of this panel is our own gutter icon renderer
    val gutter = editorGutterComponent.getGutterRenderer(Point(bounds.centerX.roundToInt(), bounds.centerY.roundToInt()))
    if (gutter != correspondingGutterIconRenderer) {
      return
    }
    super.paint(g)
  }

  /**
   * CUSTOM position makes the gutter call paint with the line's rectangle rather than placing the
   * renderer itself.
   */
  override fun getPosition(): LineMarkerRendererEx.Position = LineMarkerRendererEx.Position.CUSTOM

  override fun doAction(editor: Editor, e: MouseEvent) {
  }

  /**
   * Nothing to release directly; children registered with this disposable, such as the toolbar
   * listener, are disposed through Disposer.
   */
  override fun dispose() {
  }
}
