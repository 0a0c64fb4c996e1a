package com.intellij.ruby.llm.context

import com.intellij.ml.llm.core.chat.context.wrapCodeIntoMarkdownSnippet
import com.intellij.openapi.progress.runBlockingCancellable
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer
import org.jetbrains.plugins.ruby.ruby.presentation.RContainerPresentationUtil

internal object RubyContextUtil {
    /**
     * The method's name as Ruby documentation writes it, after the class or module it is defined
     * in: `Shop::Cart#total`; a method outside any class or module goes by its name alone.
     */
    fun getMethodSignature(method: RMethod): String {
        val container = RubyPsiUtil.getContainingRClassOrModule(method) ?: return method.name ?: ""
        return RContainerPresentationUtil.getHumanizedFQN(container.fqn) + "#" + method.name
    }

    /**
     * The class or module as a markdown snippet: whole while it fits in [MAX_SNIPPET_TOKENS],
     * otherwise its header and the first line of each method, closed by `end`.
     */
    fun getContainerSnippet(container: RContainer): String {
        val text = container.text
        if (runBlockingCancellable(RubyContextUtilGetContainerSnippetTokensClosure(text)) <= MAX_SNIPPET_TOKENS) {
            return wrapCodeIntoMarkdownSnippet(RubyLanguage.INSTANCE.displayName, text)
        }
        val outline = buildString {
            appendLine(text.lineSequence().first())
            for (method in container.methods) {
                appendLine("  " + method.text.lineSequence().first().trim() + " ... end")
            }
            append("end")
        }
        return wrapCodeIntoMarkdownSnippet(RubyLanguage.INSTANCE.displayName, outline)
    }

    /**
     * The method as a markdown snippet: whole while it fits in [MAX_SNIPPET_TOKENS], otherwise
     * its first line, then `...` and `end`.
     */
    fun getMethodSnippet(method: RMethod): String {
        val text = method.text
        if (runBlockingCancellable(RubyContextUtilGetMethodSnippetTokensClosure(text)) <= MAX_SNIPPET_TOKENS) {
            return wrapCodeIntoMarkdownSnippet(RubyLanguage.INSTANCE.displayName, text)
        }
        return wrapCodeIntoMarkdownSnippet(RubyLanguage.INSTANCE.displayName, text.lineSequence().first() + "\n  ...\nend")
    }

    private const val MAX_SNIPPET_TOKENS = 3000
}
