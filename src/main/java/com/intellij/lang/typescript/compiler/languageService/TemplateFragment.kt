/*
 * A template piece: either literal text or a text-free code placeholder.
 */
package com.intellij.lang.typescript.compiler.languageService

sealed class TemplateFragment {
    class PlainText(val text: String) : TemplateFragment()
    object Code : TemplateFragment()
}
