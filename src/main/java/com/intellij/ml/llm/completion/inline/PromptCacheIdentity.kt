package com.intellij.ml.llm.completion.inline

import com.intellij.openapi.application.ReadConstraint
import com.intellij.openapi.application.constrainedReadAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.SyntaxTraverser

/**
 * Stores hashes and related information about source file.
 *
 * After constructing PromptCacheIdentity, [isActual] can be used to check actuality of this data.
 */
 data class PromptCacheIdentity(
  val source: PromptSourceIdentity,
  val attachments: List<PromptAttachmentIdentity>
) {
  /**
   * An identity is actual when all of its attachments are actual.
   */
  fun isActual(): Boolean = attachments.all { it.isActual() }

  companion object {
    /**
     * Constructs an actual PromptCacheIdentity for given file.
     */
    fun create(
      sourceFile: PsiFile,
      offset: Int,
      attachmentFiles: List<PsiFile>
    ): PromptCacheIdentity {
      // The source identity is built before the attachments, so its hashes reflect the file at
      // that moment; an empty attachment list gives an identity that is always actual.
      val identity = createSource(sourceFile, offset)
      val list = attachmentFiles.map { createAttachment(it) }
      return PromptCacheIdentity(identity, list)
    }

    /*
    * Resolves file, traverses its content and returns an identity for it.
    *
    * Returns null if file can't be resolved.
    */
    suspend fun createSource(context: InlineCodeCompletionContext): PromptSourceIdentity? = createSource(context.project, context.editor, context.offset)

    /**
     * Documents must be committed first, otherwise the PSI could lag behind the editor text and
     * the hashes would describe stale content.
     */
    suspend fun createSource(project: Project, editor: Editor, offset: Int): PromptSourceIdentity? = constrainedReadAction(ReadConstraint.withDocumentsCommitted(project)) {
      // No PSI file for the editor's virtual file yields null instead of an identity.
      val psiFile = PsiManager.getInstance(project).findFile(editor.virtualFile ?: return@constrainedReadAction null) ?: return@constrainedReadAction null
      createSource(psiFile, offset)
    }

    /**
     * When the hashed PSI is the source itself, the pointer and the content come from the same
     * file.
     */
    fun createSource(sourceFile: PsiFile, offset: Int): PromptSourceIdentity = createSource(sourceFile, sourceFile, offset)

    /**
     * Hashes the content of psi before and after offset; the identity points to sourceFile.
     */
    fun createSource(sourceFile: PsiFile, psi: PsiFile, offset: Int): PromptSourceIdentity {
      // Whitespace leaves are skipped by computeHash, so reformatting outside the caret line
      // leaves preHash and postHash unchanged; indentHash covers whitespace before the caret.
      val traverser = SyntaxTraverser.psiTraverser(psi)
      val pointer = sourceFile.asReference()
      return PromptSourceIdentity(
        file = pointer,
        preHash = traverser.onRange(TextRange.create(0, offset)).computeHash(),
        postHash = traverser.onRange(TextRange.create(offset, psi.textLength)).computeHash(),
        indentHash = psi.computeIndentHash(offset),
      )
    }


    /**
     * The hash covers the whole attachment file, so any non-whitespace edit changes it.
     */
    fun createAttachment(file: PsiFile): PromptAttachmentIdentity {
      val pointer = file.asReference()
      val traverser = SyntaxTraverser.psiTraverser(file)
      return PromptAttachmentIdentity(pointer, traverser.computeHash())
    }
  }
}
