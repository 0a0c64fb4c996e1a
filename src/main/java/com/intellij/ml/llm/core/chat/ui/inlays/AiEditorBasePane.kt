/*
 * Hosts a single component inside an editor component inlay that stretches to the content width.
 * The factory inserts the pane first and then calls setupPane with the created inlay. Subclasses
 * override setupPane to add their own children, background and layout in place of this
 * transparent, borderless default.
 */
package com.intellij.ml.llm.core.chat.ui.inlays

import com.intellij.ml.llm.core.chat.ui.editor.AIInplaceLayoutManager
import com.intellij.openapi.editor.ComponentInlayAlignment
import com.intellij.openapi.editor.ComponentInlayRenderer
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.Inlay
import com.intellij.openapi.editor.InlayProperties
import com.intellij.openapi.editor.addComponentInlay
import com.intellij.util.ui.JBUI
import javax.swing.JComponent
import javax.swing.JPanel

open class AiEditorBasePane<T : JComponent> protected constructor(val component: T) : JPanel() {

    companion object {
        fun <T: JComponent> addInlay(editor: Editor, offset: Int, properties: InlayProperties, component: T): Inlay<ComponentInlayRenderer<AiEditorBasePane<T>>>? {
            val pane = AiEditorBasePane(component)
            val inlay = editor.addComponentInlay(offset = offset, properties = properties, component = pane, alignment = ComponentInlayAlignment.STRETCH_TO_CONTENT_WIDTH)
            if (inlay == null) return null
            pane.setupPane(inlay)
            return inlay
        }
    }

    protected open fun setupPane(inlay: Inlay<*>) {
        add(component)
        isOpaque = false
        border = JBUI.Borders.empty()
        // The layout manager is built from the inlay, so it can only be installed after the inlay
        // exists.
        layout = AIInplaceLayoutManager(inlay = inlay)
    }
}
