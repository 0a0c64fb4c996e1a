package com.intellij.ruby.llm.context

import com.intellij.psi.PsiElement
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer

/**
 * The narrower snippet of a class or module too large to send whole.
 */
internal class RubyCodeContextProviderCollectCodeContextClosure3(private val container: PsiElement?) : () -> String {
    override fun invoke(): String = RubyContextUtil.getContainerSnippet(container as RContainer)
}
