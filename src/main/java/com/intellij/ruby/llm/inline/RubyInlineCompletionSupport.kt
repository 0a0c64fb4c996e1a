package com.intellij.ruby.llm.inline

import com.intellij.ml.llm.completion.inline.InlineCodeCompletionContext
import com.intellij.ml.llm.completion.inline.InlineCodeCompletionProcess
import com.intellij.ml.llm.completion.inline.InlineCompletionLanguageSupport
import com.intellij.openapi.application.readAction
import com.intellij.openapi.vfs.findPsiFile
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.intellij.psi.util.PsiUtilCore
import com.intellij.psi.util.elementType
import com.intellij.refactoring.suggested.createSmartPointer
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RBlockStatement
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RElseBlock
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.REnsureBlock
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RRescueBlock
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock

/**
 * Ruby-specific implementation of inline completion support.
 * Handles creation of completion processes for Ruby files based on PSI elements.
 */
class RubyInlineCompletionSupport : InlineCompletionLanguageSupport {
    override fun isExperimental(): Boolean = false

    /**
     * Attempts to create an inline completion process for a Ruby file.
     *
     * The process is only created when the editor's caret is positioned on an empty line
     * within a valid Ruby block structure.
     */
    override suspend fun tryCreateCompletionProcess(context: InlineCodeCompletionContext): InlineCodeCompletionProcess? {
        // PSI and document reads happen inside a read action, so the tree and text can't change
        // while the caret line and parent element are inspected.
        return readAction {
            val editor = context.editor
            val file = editor.virtualFile ?: return@readAction null

            // Not a Ruby file
            val psiFile = file.findPsiFile(context.project) ?: return@readAction null
            // Any non-Ruby PSI file yields no process, so other languages fall through to their
            // own support.
            if (psiFile.language !is RubyLanguage) return@readAction null

            // Finding the PSI element uses the context offset, while the blank-line check uses the
            // editor's current caret offset, so the two can differ if the caret has moved.
            val elementAtCaret: PsiElement = PsiUtilCore.getElementAtOffset(psiFile, context.offset)

            // Only a leaf element or an end-of-line token is accepted
            if (elementAtCaret !is LeafPsiElement && elementAtCaret.elementType != RubyTokenTypes.tEOL) return@readAction null

            val offset = editor.caretModel.offset
            val document = editor.document
            val lineNumber = document.getLineNumber(offset)
            val lineStartOffset = document.getLineStartOffset(lineNumber)
            val lineEndOffset = document.getLineEndOffset(lineNumber)

            // For a caret on an empty line, start and end are equal and this is an empty sequence,
            // which counts as blank.
            val lineText = document.charsSequence.subSequence(lineStartOffset, lineEndOffset)
            // Whitespace-only lines are accepted; a line holding any other character ends
            // completion here.
            if (lineText.isNotBlank()) return@readAction null

            // check that the parent is a supported block structure
            val element = elementAtCaret.parent
            // Only these container kinds get a process; the parent is held through a smart pointer
            // so it survives later PSI changes while completion runs.
            when (element) {
                is RCompoundStatement,
                is RBlockStatement,
                is RElseBlock,
                is RRescueBlock,
                is REnsureBlock,
                is RContainer,
                is RCodeBlock -> RubyInlineCodeCompletionProcess(
                    (element as RPsiElement).createSmartPointer(), context
                )
                else -> null
            }
        }
    }
}
