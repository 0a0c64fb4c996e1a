package com.intellij.ml.llm.util.validation

import com.intellij.openapi.ui.ValidationInfo
import javax.swing.text.JTextComponent

/**
 * Text component empty message validation
 *
 * @param textComponent Text component
 * @param errorMessage Error message to display, when text is empty
 */
internal class EmptyTextValidation(textComponent: JTextComponent, private val errorMessage: String) : AbstractComponentValidation<JTextComponent>(textComponent) {

    override fun get(): ValidationInfo? {
        // Fails fast when the component returns null text.
        val text = component.text!!
        // Whitespace-only text counts as empty, for example "   " shows the error message.
        return if (text.isBlank()) {
            ValidationInfo(errorMessage, component)
        } else {
            null
        }
    }
}
