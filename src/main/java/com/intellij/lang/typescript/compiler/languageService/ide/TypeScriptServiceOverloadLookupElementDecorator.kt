/*
 * Wraps a completion item and appends an overload marker to its type text after the wrapped item
 * has rendered, so "string" becomes "string (+ overloads)".
 */
package com.intellij.lang.typescript.compiler.languageService.ide

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementDecorator
import com.intellij.codeInsight.lookup.LookupElementPresentation

internal class TypeScriptServiceOverloadLookupElementDecorator(delegate: LookupElement) : LookupElementDecorator<LookupElement>(delegate) {

    override fun renderElement(presentation: LookupElementPresentation) {
        // This must run first so the delegate fills typeText; if the type text stays null, no
        // suffix is added.
        super.renderElement(presentation)
        val typeText = presentation.typeText
        if (typeText != null) {
            presentation.typeText = "$typeText (+ overloads)"
        }
    }
}
