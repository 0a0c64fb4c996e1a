/*
 * Provides Go-specific support for documentation generated by a language model. It supplies prompt
 * wording, finds the Go declaration that a caret or selection refers to, writes the generated `//`
 * comments back into the PSI tree, and reports comment ranges for the editor. Existing comments
 * are read through GoDocumentationProvider, both when replacing them and when measuring them.
 * findExampleDoc offers another declaration of a similar kind from the same file as a sample, and
 * suggestion text is interpreted by parseSuggestion.
 */
package com.intellij.ml.llm.go

import com.goide.directiveComment.GoDirectiveComment
import com.goide.documentation.GoDocumentationProvider
import com.goide.psi.GoConstDeclaration
import com.goide.psi.GoConstSpec
import com.goide.psi.GoFieldDefinition
import com.goide.psi.GoFile
import com.goide.psi.GoFunctionDeclaration
import com.goide.psi.GoFunctionOrMethodDeclaration
import com.goide.psi.GoMethodDeclaration
import com.goide.psi.GoMethodSpec
import com.goide.psi.GoNamedElement
import com.goide.psi.GoReceiver
import com.goide.psi.GoTypeDeclaration
import com.goide.psi.GoTypeSpec
import com.goide.psi.GoVarDeclaration
import com.goide.psi.GoVarOrConstDeclaration
import com.goide.psi.GoVarOrConstSpec
import com.goide.psi.GoVarSpec
import com.goide.psi.impl.GoElementFactory
import com.goide.psi.impl.isGoTopLevelDeclaration
import com.intellij.codeInsight.daemon.impl.CollectHighlightsUtil
import com.intellij.ml.llm.core.LLMDocumentationSupport
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.SelectionModel
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.parentOfTypes
import com.intellij.psi.util.parents
import com.intellij.refactoring.suggested.endOffset
import com.intellij.refactoring.suggested.startOffset
import com.intellij.util.concurrency.annotations.RequiresReadLock

class GoLLMDocumentationSupport : LLMDocumentationSupport {
    override val docFormatInstruction: String = "write Go Doc"

    /**
     * Grouped specs that have siblings get a one-line request; otherwise the prompt is assembled
     * from fixed sentences.
     */
    override fun getCustomInstruction(documentationTarget: PsiElement): String {
        return if (documentationTarget.hasSiblingSpecs()) {
            "write only one line"
        } else {
            buildString {
                val targetTitle = documentationTarget.getDocumentationTargetTitle()
                // When no title is found, the prompt says "following code" and drops the sentence
                // requiring the comment to start with the name.
                val fallbackTitle = targetTitle ?: "following code"
                append("Write some brief documentation ONLY for the $fallbackTitle. ")
                if (targetTitle != null) {
                    append("START comment strictly with its NAME. ")
                }
                append("DO NOT DUPLICATE THE DECLARATION CODE! ")
                append("Do not mention the containing package")
            }
        }
    }

    override fun getDocumentationFormatInstruction(documentationTarget: PsiElement) =
            "USE only single-line COMMENTS that START WITH `//`!"

    /**
     * Replaces the target's existing doc comments with newDocText while keeping any directive
     * comments, then syncs the document with the changed PSI.
     */
    override fun updateDoc(documentationTarget: PsiElement, newDocText: String) {
        val project = documentationTarget.project
        // For a var or const spec, comments are looked up on its definition, and this only yields
        // one when the spec declares exactly one name.
        val existingDocHolder = if (documentationTarget is GoVarOrConstSpec)
            documentationTarget.definitionList.singleOrNull()
        else
            documentationTarget

        val upperComments = GoDocumentationProvider.getUpperCommentsForElement(existingDocHolder, true)
        val afterComments : List<PsiComment> = GoDocumentationProvider.getAfterCommentsForElement(existingDocHolder)

        // Directive comments among the upper comments are carried over, joined one per line, so
        // they survive the replacement.
        val directives = upperComments.filter(GoDirectiveComment::isDirectiveComment)
            .joinToString(separator = "\n", transform = GoLLMDocumentationSupportUpdateDocDirectivesClosure2)

        // The new doc goes after the target only when the old doc existed purely as trailing
        // comments; in every other case it goes above.
        val addNewCommentAfter = afterComments.isNotEmpty() && upperComments.isEmpty()

        // Old comments are removed before insertion so the target never ends up with two doc
        // blocks.
        upperComments.deleteCommentsIfAny()
        afterComments.deleteCommentsIfAny()

        // For example, a doc line plus one directive becomes three lines: the doc line, a bare
        // "//" separator, then the directive line.
        val newDocWithDirectives = if (directives.isEmpty()) newDocText
        else buildString {
            append(newDocText).append('\n')
            append("//").append('\n')
            append(directives).append('\n')
        }

        val newComments = GoElementFactory.createComments(project, newDocWithDirectives)
        // If the factory yields no comment elements, nothing is inserted.
        val first = newComments.firstOrNull() ?: return
        val last = newComments.last()
        val anchor = documentationTarget.patchDocumentationAnchor()
        if (addNewCommentAfter) {
            anchor.parent.addRangeAfter(first, last, anchor)
        } else {
            anchor.parent.addRangeBefore(first, last, anchor)
        }

        // After direct PSI edits the document is blocked; running postponed operations makes it
        // consistent again for later editor work.
        val psiDocumentManager = PsiDocumentManager.getInstance(project)
        val document = psiDocumentManager.getDocument(documentationTarget.containingFile)
        document?.let { psiDocumentManager.doPostponedOperationsAndUnblockDocument(it) }
    }

    /**
     * Only top-level declarations in a Go file get an example; any other target returns null.
     */
    override fun findExampleDoc(documentationTarget: PsiElement): Pair<String, String>? {
        if (!documentationTarget.isGoTopLevelDeclaration) return null
        val file = documentationTarget.containingFile as? GoFile ?: return null
        // Candidates of the same kind come first, then the related kind: vars before constants,
        // functions before methods, and so on. Types only look at other types.
        val similarElements = when (documentationTarget) {
            is GoVarSpec,
            is GoVarDeclaration ->
                file.vars.asSequence().mapNotNull(GoLLMDocumentationSupportFindExampleDocSimilarElementsClosure3) + file.constants.asSequence().mapNotNull(GoLLMDocumentationSupportFindExampleDocSimilarElementsClosure4)
            is GoConstSpec,
            is GoConstDeclaration ->
                file.constants.asSequence().mapNotNull(GoLLMDocumentationSupportFindExampleDocSimilarElementsClosure) + file.vars.asSequence().mapNotNull(GoLLMDocumentationSupportFindExampleDocSimilarElementsClosure2)
            is GoFunctionDeclaration -> {
                file.functions.asSequence() + file.methods.asSequence()
            }
            is GoMethodDeclaration -> {
               file.methods.asSequence() + file.functions.asSequence()
            }
            is GoTypeSpec,
            is GoTypeDeclaration ->
                file.types.asSequence()
            else -> return null
        }
        // Sequences are lazy, so the chain stops at the first candidate that passes every step,
        // and null is returned if none does.
        return similarElements
            .filter(GoLLMDocumentationSupportFindExampleDocClosure(documentationTarget))
            .map(GoLLMDocumentationSupportFindExampleDocClosure2)
            .map(GoLLMDocumentationSupportFindExampleDocClosure3)
            .filter(GoLLMDocumentationSupportFindExampleDocClosure4)
            .map(GoLLMDocumentationSupportFindExampleDocClosure5)
            .firstOrNull()
    }

    /**
     * Resolves the declaration whose doc a caret position should edit.
     */
    override fun findNearestDocumentationTarget(element: PsiElement): PsiElement? {
        val namedParent = element.parentOfTypes(
            GoFunctionOrMethodDeclaration::class, GoTypeSpec::class, GoTypeDeclaration::class,
            GoVarOrConstSpec::class, GoVarOrConstDeclaration::class, withSelf = true
        )
        // An enclosing top-level declaration wins, normalized through orParentDeclaration.
        if (namedParent != null && namedParent.isGoTopLevelDeclaration)
            return namedParent.orParentDeclaration()

        // Otherwise the nearest strict GoNamedElement ancestor is mapped to a documentable owner.
        fun PsiElement.fromParent() = PsiTreeUtil.getParentOfType(this, GoNamedElement::class.java, true)
        val closestNamedElement = element.fromParent()
        // A receiver maps to its method, a struct field or an interface method spec to its type
        // spec, and anything else to its enclosing function or method (or itself), or to the named
        // element.
        val firstTarget = when (closestNamedElement) {
            is GoReceiver ->
                PsiTreeUtil.getParentOfType(closestNamedElement, GoMethodDeclaration::class.java, true)
            is GoFieldDefinition ->
                PsiTreeUtil.getParentOfType(closestNamedElement, GoTypeSpec::class.java, true)
            is GoMethodSpec ->
                closestNamedElement.parentOfTypes(GoTypeSpec::class)
            else ->
                closestNamedElement?.let {
                    PsiTreeUtil.getParentOfType(closestNamedElement, GoFunctionOrMethodDeclaration::class.java, false)
                } ?: closestNamedElement
        }
        return firstTarget
    }

    /**
     * Returns the declarations a selection covers, or an empty list when no common parent or
     * top-level ancestor exists.
     */
    override fun findDocTargetsInSelection(root: PsiElement, selectionModel: SelectionModel): List<PsiElement> {
        val commonParent = CollectHighlightsUtil.findCommonParent(
            root, selectionModel.selectionStart, selectionModel.selectionEnd
        ) ?: return emptyList()

        // A selection spanning the whole file filters the file's declarations; otherwise the first
        // top-level ancestor decides how to narrow.
        return when (commonParent) {
            is GoFile -> commonParent.getDeclarations().getSelectedDeclarations(selectionModel)
            else -> commonParent.parents(true).firstOrNull(PsiElement::isGoTopLevelDeclaration)?.let { parent ->
                when (parent) {
                    is GoVarOrConstDeclaration ->
                        if (parent.intersectsElement(selectionModel))
                            // For a var/const group, the individual definitions from every spec
                            // are filtered by the selection.
                            parent.getSpecList().flatMap { it.definitionList }.getSelectedDeclarations(selectionModel)
                        else listOf(parent)
                    is GoTypeDeclaration -> parent.getTypeSpecList().getSelectedDeclarations(selectionModel)
                    else -> listOf(parent)
                }
            } ?: listOf()
        }
    }

    /**
     * Lists declarations whose only comment is a bare "//", pairing each declaration's range with
     * that placeholder comment's range.
     */
    override fun computeTargetRangesForEditor(editor: Editor): List<Pair<TextRange, TextRange>> {
        val project = editor.project ?: return listOf()
        // Returns an empty list when the editor has no project or its file is not a Go file.
        return (PsiDocumentManager.getInstance(project)?.getPsiFile(editor.document) as? GoFile)?.let { psiFile ->
            psiFile.getDeclarations() + psiFile.types + psiFile.constants + psiFile.vars
        }?.mapNotNull {
            // Exactly one comment is required, so declarations with real docs or no docs at all
            // are skipped.
            GoDocumentationProvider.getCommentsForElement(it).singleOrNull()?.takeIf { comment ->
                comment.text.trim() == "//"
            }?.let { target ->
                it to target
            }
        }?.map { (target, doc) ->
            target.textRange to doc.textRange
        } ?: listOf()
    }

    @RequiresReadLock
    override fun computeDocRange(documentationTarget: PsiElement): TextRange {
        // Spans from the first comment's start to the last comment's end, and is empty when there
        // are no comments.
        val currentComments = GoDocumentationProvider.getCommentsForElement(documentationTarget)
        return if (currentComments.isEmpty()) TextRange.EMPTY_RANGE
        else TextRange.create(currentComments.first().startOffset, currentComments.last().endOffset)
    }

    override fun computeProcessingInlayOffset(documentationTarget: PsiElement): Int? {
        // Uses the first doc comment's start, or null when the target has none.
        return GoDocumentationProvider.getCommentsForElement(documentationTarget).firstOrNull()?.startOffset
    }

    override val parameterTagInstruction = "method has parameters"

    override val returnTagInstruction = "method has return type"

    /**
     * buildDocFromSuggestion and containsCompleteDoc both parse the raw suggestion again, each
     * taking one field of the result.
     */
    override fun buildDocFromSuggestion(suggestion: String): String {
        return parseSuggestion(suggestion).docCode
    }

    override fun containsCompleteDoc(suggestion: String): Boolean {
        return parseSuggestion(suggestion).isFinished
    }

    override fun useChatCodeContextProvider(): Boolean = true
}
