/*
 * Draws a fixed text after a line end in the editor's plain font, using the foreground color of
 * line comments in the global color scheme. The width is measured with that same font, so the
 * space the editor reserves matches the painted text.
 */
package com.intellij.aqua.runners.playwright.js.duration

import com.intellij.openapi.editor.DefaultLanguageHighlighterColors
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorCustomElementRenderer
import com.intellij.openapi.editor.Inlay
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.colors.EditorFontType
import com.intellij.openapi.editor.markup.TextAttributes
import java.awt.Font
import java.awt.Graphics
import java.awt.Rectangle

class TestStepDurationRenderer(private val message: String) : EditorCustomElementRenderer {
    private fun getFont(editor: Editor): Font {
        return editor.colorsScheme.getFont(EditorFontType.PLAIN)
    }

    override fun calcWidthInPixels(inlay: Inlay<*>): Int {
        val editor = inlay.editor
        // This must use the same font that paint uses, or the reserved width and the drawn text
        // would differ.
        return editor.contentComponent.getFontMetrics(getFont(editor)).stringWidth(message)
    }

    override fun paint(
        inlay: Inlay<*>,
        g: Graphics,
        targetRegion: Rectangle,
        textAttributes: TextAttributes
    ) {
        val editor = inlay.editor

        // The color comes from the global scheme rather than from the editor's own scheme or the
        // passed textAttributes.
        g.color = EditorColorsManager.getInstance().globalScheme.getAttributes(
            DefaultLanguageHighlighterColors.LINE_COMMENT
        ).foregroundColor
        g.font = getFont(editor)

        // drawString takes a baseline, so adding the editor ascent puts the text inside the target
        // row rather than above it.
        g.drawString(message, targetRegion.x, targetRegion.y + editor.ascent)
    }

}
