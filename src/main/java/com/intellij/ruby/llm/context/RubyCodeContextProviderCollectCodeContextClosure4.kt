package com.intellij.ruby.llm.context

import com.intellij.psi.PsiElement
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod

/**
 * The narrower snippet of a method too large to send whole.
 */
internal class RubyCodeContextProviderCollectCodeContextClosure4(private val method: PsiElement) : () -> String {
    override fun invoke(): String = RubyContextUtil.getMethodSnippet(method as RMethod)
}
