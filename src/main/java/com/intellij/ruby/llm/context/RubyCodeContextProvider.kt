/*
 * Collects chat code context for a Ruby intention target. A read action yields the code text and
 * the element to explain, and the code's tokens are then counted. When the count exceeds 3000, a
 * class, module or method gets its selected-element text from a further read action. Related code
 * attachments are gathered for the element, and all three pieces go into a ChatCodeDescription.
 */
package com.intellij.ruby.llm.context

import com.intellij.ml.llm.core.chat.context.ChatCodeDescription
import com.intellij.ml.llm.core.chat.context.CodeContextProvider
import com.intellij.ml.llm.core.chat.context.traverser.CodeDependencyCollector
import com.intellij.ml.llm.core.tokenizer.TokenizerAccessPointService
import com.intellij.ml.llm.intentions.chat.ChatIntentionTarget
import com.intellij.model.Pointer
import com.intellij.openapi.application.readAction
import com.intellij.openapi.project.Project
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule

class RubyCodeContextProvider : CodeContextProvider {
    override suspend fun collectCodeContext(project: Project, pointer: Pointer<out ChatIntentionTarget>): ChatCodeDescription? {
        // A null result from the closure ends the method with null before the tokenizer is
        // touched. Otherwise the result is destructured into code and element.
        val (code, elementToExplain) = readAction(RubyCodeContextProviderCollectCodeContextClosure2(pointer)) ?: return null

        val tokenizerAccessPoint = TokenizerAccessPointService.getInstance().getTokenizer()
        val codeTokensCount = tokenizerAccessPoint.count(code)

        // Example: a method whose code counts 3500 tokens takes the RMethod branch. Code of
        // exactly 3000 tokens keeps the full text, since the comparison is strict.
        val maxTokensForSelectedElement = 3000
        val selectedElementCode: String = if (codeTokensCount > maxTokensForSelectedElement) {
            // Elements that are not classes, modules or methods keep the full code even when it
            // exceeds the limit.
            when (elementToExplain) {
                is RClass, is RModule -> readAction(RubyCodeContextProviderCollectCodeContextClosure3(elementToExplain))
                is RMethod -> readAction(RubyCodeContextProviderCollectCodeContextClosure4(elementToExplain))
                else -> code
            }
        } else {
            code
        }

        val topLevelCalls = CodeDependencyCollector.collectRelatedCodeAttachments(elementToExplain)

        // The full code is always passed as the first argument, whatever the selected-element text
        // turned out to be.
        return ChatCodeDescription(code, selectedElementCode, topLevelCalls)
    }
}
