package com.intellij.ruby.llm.context

import com.intellij.ml.llm.core.chat.context.wrapCodeIntoMarkdownSnippet
import com.intellij.ml.llm.intentions.chat.ChatIntentionTarget
import com.intellij.model.Pointer
import com.intellij.psi.PsiElement
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage

/**
 * The target's code as a markdown snippet and the element to explain (the single selected
 * element, null for a selection of several); null when the target is gone or not in a Ruby file.
 */
internal class RubyCodeContextProviderCollectCodeContextClosure2(
    private val pointer: Pointer<out ChatIntentionTarget>
) : () -> Pair<String, PsiElement?>? {
    override fun invoke(): Pair<String, PsiElement?>? {
        val target = pointer.dereference() ?: return null
        if (!target.file.language.isKindOf(RubyLanguage.INSTANCE)) return null
        val code = wrapCodeIntoMarkdownSnippet(RubyLanguage.INSTANCE.displayName, target.text)
        return code to target.selectedElements.singleOrNull()
    }
}
