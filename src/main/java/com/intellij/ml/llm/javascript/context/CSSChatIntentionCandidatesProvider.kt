/*
 * Gathers the CSS declarations, rulesets and at-rules that enclose the caret element, as smart
 * pointers, so they can be offered as chat intention candidates.
 */
package com.intellij.ml.llm.javascript.context

import com.intellij.lang.css.CSSLanguage
import com.intellij.ml.llm.core.chat.context.ChatIntentionCandidatesProvider
import com.intellij.model.Pointer
import com.intellij.openapi.application.readAction
import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.css.CssAtRule
import com.intellij.psi.css.CssDeclaration
import com.intellij.psi.css.CssRuleset
import com.intellij.psi.util.parents

class CSSChatIntentionCandidatesProvider: ChatIntentionCandidatesProvider {
    override suspend fun listChatIntentionCandidates(elementAtCaret: Pointer<PsiElement>): List<Pointer<PsiElement>>? =
        readAction {
        // Yields null when the pointer no longer resolves or the element is not in CSS.
        elementAtCaret.dereference()?.takeIf { it.language is CSSLanguage }?.let {
            val pointerManager = SmartPointerManager.getInstance(it.project)
            // Passing true includes the element itself, and the walk goes outward, so the list
            // runs from innermost to outermost. An empty result is returned as null rather than an
            // empty list.
            it.parents(true)
                .filter { parent -> parent is CssDeclaration || parent is CssRuleset || parent is CssAtRule}
                .map(pointerManager::createSmartPsiElementPointer)
                .toList()
                .takeIf { it.isNotEmpty() }}}
}
