/*
 * Builds the chat description for a selection in a Java file. Inside one read action it resolves
 * the pointer, checks the language and wraps the selected text as a Markdown snippet. Tokens are
 * then counted outside that action. A selected class of more than 3000 tokens gets a compressed
 * summary as internal code, while the display code stays unchanged. Related code attachments for
 * the selected element are added last.
 */
package com.intellij.ml.llm.java.context

import com.intellij.lang.java.JavaLanguage
import com.intellij.ml.llm.context.ClassContextProvider
import com.intellij.ml.llm.core.chat.context.ChatCodeDescription
import com.intellij.ml.llm.core.chat.context.CodeContextProvider
import com.intellij.ml.llm.core.chat.context.logger
import com.intellij.ml.llm.core.chat.context.traverser.CodeDependencyCollector
import com.intellij.ml.llm.core.chat.context.wrapCodeIntoMarkdownSnippet
import com.intellij.ml.llm.core.tokenizer.TokenizerAccessPointService
import com.intellij.ml.llm.intentions.chat.ChatIntentionTarget
import com.intellij.model.Pointer
import com.intellij.openapi.application.readAction
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement

class JavaCodeContextProvider : CodeContextProvider {

    override suspend fun collectCodeContext(project: Project, pointer: Pointer<out ChatIntentionTarget>): ChatCodeDescription? {
        // Both values come back null when the pointer no longer resolves or the file is not Java,
        // so one read action can return both as a pair.
        val (displayCode: String?, selectedElement: PsiElement?) = readAction {
            val intention = pointer.dereference() ?: return@readAction null to null
            val psiFile = intention.file
            val language = psiFile.language
            if (language !is JavaLanguage) {
                return@readAction null to null
            }
            val codeBlob = wrapCodeIntoMarkdownSnippet(language.displayName, intention.text)
            codeBlob to intention.selectedElement
        }
        // A null display code means there is nothing to describe, so dependency collection is
        // skipped.
        if (displayCode == null) return null

        // Without compression, the model gets the same text the user sees.
        var internalCode = displayCode
        val tokenizer = TokenizerAccessPointService.getInstance().getTokenizer()
        val tokenNum = tokenizer.count(displayCode)
        logger.info("Selected code has $tokenNum tokens")
        // Large classes are replaced by a compressed class summary for the model
        if (tokenNum > 3000 && selectedElement is PsiClass) {
            // Building the summary reads PSI, so it needs its own read action. For example, a
            // 5000-token class is summarized, but a 2000-token class or a 5000-token non-class
            // selection is not.
            internalCode = readAction {
                ClassContextProvider().from(selectedElement).toQuery()
            }
            val tokenNumInternal = tokenizer.count(internalCode)
            logger.info("Internal code has $tokenNumInternal after compression")
        }

        // Related code is gathered whether or not compression happened.
        val other = CodeDependencyCollector.collectRelatedCodeAttachments(selectedElement)

        return ChatCodeDescription(displayCode, internalCode, other)
    }

}
