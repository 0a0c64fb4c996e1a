/*
 * Sealed piece of text tagged as code, unparsed text or plain text; each subtype carries its own
 * text.
 */
package com.intellij.lang.typescript.compiler.languageService

sealed class Fragment(open val text: String) {
    data class Code(override val text: String) : Fragment(text)
    data class NotParsed(override val text: String) : Fragment(text)
    data class PlainText(override val text: String) : Fragment(text)
}
