/*
 * Wraps a component in an editor component inlay that stretches to the content width, and draws a
 * vertical marker line at the left edge of the visible editor area. The companion factory creates
 * the pane, adds it as an inlay and only then calls setupPane, because setup needs the live inlay
 * to register a scrolling listener and to install a custom layout. That layout shifts the wrapped
 * component right by the offset from AIInplaceLayoutManager.getXOffsetPosition and pins the marker
 * to the viewport's current x. Horizontal scrolling therefore triggers a revalidate so the marker
 * is moved again.
 */
package com.intellij.ml.llm.core.chat.ui.inlays

import com.intellij.ml.llm.core.chat.ui.editor.AIEditorTheme
import com.intellij.ml.llm.core.chat.ui.editor.AIInplaceLayoutManager
import com.intellij.openapi.editor.ComponentInlayAlignment
import com.intellij.openapi.editor.ComponentInlayRenderer
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.Inlay
import com.intellij.openapi.editor.InlayProperties
import com.intellij.openapi.editor.addComponentInlay
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.editor.event.VisibleAreaListener
import com.intellij.openapi.rd.paint2DLine
import com.intellij.ui.paint.LinePainter2D
import com.intellij.ui.util.height
import com.intellij.util.ui.JBPoint
import com.intellij.util.ui.JBUI
import java.awt.Container
import java.awt.Dimension
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.LayoutManager
import javax.swing.JComponent
import javax.swing.JPanel

class AIEditorDecoratedPane<T: JComponent> private constructor(component: T) : AiEditorBasePane<T>(component) {

    companion object {
        /**
         * Returns null without configuring the pane when the editor does not create the inlay;
         * setupPane runs only after insertion because it uses the inlay's editor and its validity.
         */
        fun <T: JComponent> addInlay(editor: Editor, offset: Int, properties: InlayProperties, component: T): Inlay<ComponentInlayRenderer<AIEditorDecoratedPane<T>>>? {
            val pane = AIEditorDecoratedPane(component)
            val inlay = editor.addComponentInlay(offset = offset, properties = properties, component = pane, alignment = ComponentInlayAlignment.STRETCH_TO_CONTENT_WIDTH)
            if (inlay == null) return null
            pane.setupPane(inlay)
            return inlay
        }
    }
    // Vertical marker line kept at the left edge of the visible editor area
    internal val decoration: JPanel = object : JPanel() {
        init {
            isOpaque = false
            border = JBUI.Borders.empty()
        }

        override fun paintComponent(g: Graphics?) {
            super.paintComponent(g)

            // Draws on a copy of the graphics context so the stroke settings do not leak to other
            // painting; the copy is disposed in the finally block.
            val g2d = g?.create() as Graphics2D
            try {
                        val from = JBPoint(0, 0)
                        // The line runs at x 0 over the full height of the marker panel, and the
                        // INSIDE stroke type keeps the stroke within the panel's bounds.
                        val to = JBPoint(0, height)
                        g2d.paint2DLine(
                            from,
                            to,
                            LinePainter2D.StrokeType.INSIDE,
                            AIEditorTheme.inlayVerticalMarkerStrokeWidth,
                            AIEditorTheme.inlayVerticalMarkerColor
                        )
                    } finally {
                g2d.dispose()
            }
        }
    }

    /**
     * Horizontal scrolling moves the visible area without resizing the pane, so the layout is
     * revalidated to reposition the marker.
     */
    private val visibleAreaListener = VisibleAreaListener {
        revalidate()
    }

    override fun setupPane(inlay: Inlay<*>) {
        add(decoration)
        add(component)
        isOpaque = true
        background = AIEditorTheme.inlayAreaColor
        // Passing the inlay as the disposable parent removes the listener when the inlay is
        // disposed.
        inlay.editor.scrollingModel.addVisibleAreaListener(visibleAreaListener, inlay)

        layout = object : LayoutManager {

            override fun addLayoutComponent(name: String?, comp: java.awt.Component?) {

            }

            override fun removeLayoutComponent(comp: java.awt.Component?) {

            }

            override fun preferredLayoutSize(parent: Container?): Dimension {
                // Reports a zero size once the inlay is no longer valid. The width adds the x
                // offset to the component's own width, so a preferred width of 300 with an offset
                // of 40 gives 340. The height adds the component's vertical insets.
                if (!inlay.isValid || parent == null) return Dimension(0, 0)
                val pSize = component.preferredSize
                return Dimension(
                    pSize.width + AIInplaceLayoutManager.getXOffsetPosition(inlay),
                    pSize.height + component.insets.height
                )
            }

            override fun minimumLayoutSize(parent: Container?): Dimension {
                if (!inlay.isValid || parent == null) return Dimension(0, 0)
                val mSize = component.minimumSize
                return Dimension(
                    mSize.width + AIInplaceLayoutManager.getXOffsetPosition(inlay),
                    mSize.height + component.insets.height
                )
            }

            override fun layoutContainer(parent: Container?) {
                // Skips layout for a disposed inlay, whose editor and position may no longer be
                // usable.
                if (!inlay.isValid) return

                val bounds = parent?.size ?: Dimension(0, 0);
                val xOffset = AIInplaceLayoutManager.getXOffsetPosition(inlay)
                // The component fills the pane from the offset to the right edge, so a pane 500
                // wide with an offset of 40 gives a component 460 wide starting at x 40.
                component.setBounds(
                    xOffset,
                    0,
                    bounds.width - xOffset,
                    bounds.height
                )
                val editorEx = inlay.editor as EditorEx
                val scrollPane = editorEx.scrollPane
                // The marker is 5 pixels wide, placed one pixel left of the viewport's visible x
                // and as tall as the pane, so it stays at the visible left edge while the editor
                // scrolls horizontally.
                decoration.setBounds(
                    scrollPane.viewport.viewRect.x - 1,
                    0,
                    5,
                    bounds.height
                )
            }

        }


    }
}
