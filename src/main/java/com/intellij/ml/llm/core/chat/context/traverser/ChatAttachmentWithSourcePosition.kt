/*
 * Wraps a chat attachment with a smart pointer to the PSI element it came from, a traversal depth
 * and an attachment type. The companion factories build root entries at depth 0, typed
 * InitialSymbol and of kind Hidden. They also build derived entries: code contexts one level below
 * their source, and hidden contexts at their source's level. Every factory except the suspend one
 * is marked as needing the read lock, since each reads PSI text, language and containing file. The
 * suspend factory takes that lock itself through readAction.
 */
package com.intellij.ml.llm.core.chat.context.traverser

import com.intellij.ml.llm.core.chat.context.ChatAttachment
import com.intellij.ml.llm.core.chat.context.RelatedCodeChatAttachmentWithFile
import com.intellij.ml.llm.core.chat.context.wrapCodeIntoMarkdownSnippet
import com.intellij.ml.llm.intentions.chat.ChatIntentionTarget
import com.intellij.ml.llm.intentions.chat.PsiElementTarget
import com.intellij.model.Pointer
import com.intellij.openapi.application.readAction
import com.intellij.openapi.vfs.impl.LightFilePointer
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.SmartPointerManager
import com.intellij.util.concurrency.annotations.RequiresReadLock

data class ChatAttachmentWithSourcePosition(
  val psiElementPointer: Pointer<PsiElement>,
  val chatAttachment: ChatAttachment,
  val depth: Int,
  val type: AttachmentType = Unclassified,
) {
  /**
   * Both createRoot factories set this by passing InitialSymbol as the type.
   */
  val isInitialSymbol: Boolean
    get() = type == InitialSymbol

  // Identity is the source element plus the attachment kind; depth, type and content are ignored.
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as ChatAttachmentWithSourcePosition

    if (psiElementPointer != other.psiElementPointer) return false
    // Two attachments for the same element with different kinds stay distinct, for example as
    // separate set entries.
    if (chatAttachment.kind != other.chatAttachment.kind) return false

    return true
  }

  /**
   * Hashing only the pointer is consistent with equals, because equal entries always share a
   * pointer; entries that differ only in kind simply share a hash.
   */
  override fun hashCode(): Int = psiElementPointer.hashCode()

  companion object {
    @RequiresReadLock
    fun createRootCodeContext(psiElement: PsiElement): ChatAttachmentWithSourcePosition =
      ChatAttachmentWithSourcePosition(
        SmartPointerManager.getInstance(psiElement.project).createSmartPsiElementPointer(psiElement),
        RelatedCodeChatAttachmentWithFile(
          "initial symbol",
          wrapCodeIntoMarkdownSnippet(
            psiElement.language.displayName,
            psiElement.text
          ),
          ChatAttachment.Kind.Hidden,
          LightFilePointer(psiElement.containingFile.viewProvider.virtualFile)
        ),
        0,
        InitialSymbol
      )

    // Returns null when the target no longer dereferences or the selection is only whitespace.
    // Otherwise it returns one root per remaining selected element, in selection order.
    suspend fun createRootCodeContexts(pointer: Pointer<out ChatIntentionTarget>): List<ChatAttachmentWithSourcePosition>? {
      return readAction {
        val intentionTarget = pointer.dereference()
        if (intentionTarget == null) return@readAction null

        val explicitlySelectedElements = intentionTarget.selectedElements.filter { it !is PsiWhiteSpace }
        if (explicitlySelectedElements.isEmpty()) return@readAction null

        val file = intentionTarget.file
        // All roots share this file pointer and the file's language, so every snippet is labeled
        // with the file's language rather than each element's own.
        val filePointer = LightFilePointer(file.viewProvider.virtualFile)
        val smartPointerManager = SmartPointerManager.getInstance(file.project)
        return@readAction explicitlySelectedElements.map { psiElement ->
          ChatAttachmentWithSourcePosition(
            smartPointerManager.createSmartPsiElementPointer(psiElement),
            RelatedCodeChatAttachmentWithFile(
              "initial symbol",
              wrapCodeIntoMarkdownSnippet(
                file.language.displayName,
                PsiElementTarget(psiElement).text
              ),
              ChatAttachment.Kind.Hidden,
              filePointer
            ),
            0,
            InitialSymbol
          )
        }
      }
    }

    // A derived code context sits one level below its source, so a source at depth 2 gives depth
    // 3. By default the snippet here is markdown-wrapped.
    @RequiresReadLock
    fun createCodeContext(
      name: String,
      psiElement: PsiElement,
      fromAttachment: ChatAttachmentWithSourcePosition,
      elementCodeSnippet: String = wrapCodeIntoMarkdownSnippet(
        psiElement.language.displayName,
        psiElement.text
      )
    ): ChatAttachmentWithSourcePosition {
      return createCodeContext(name, psiElement, fromAttachment.depth + 1, elementCodeSnippet)
    }

    // Unlike the overload above, the default snippet is the raw element text, and the type stays
    // Unclassified.
    @RequiresReadLock
    fun createCodeContext(
      name: String,
      psiElement: PsiElement,
      depth: Int,
      elementCodeSnippet: String = psiElement.text
    ): ChatAttachmentWithSourcePosition {
      return ChatAttachmentWithSourcePosition(
        SmartPointerManager.getInstance(psiElement.project).createSmartPsiElementPointer(psiElement),
        RelatedCodeChatAttachmentWithFile(
          name,
          elementCodeSnippet,
          virtualFilePointer = LightFilePointer(psiElement.containingFile.viewProvider.virtualFile)
        ),
        depth
      )
    }

    // A hidden context keeps its source's depth, so a source at depth 2 gives depth 2, unlike
    // createCodeContext.
    @RequiresReadLock
    fun createHiddenContext(
      name: String,
      psiElement: PsiElement,
      fromAttachment: ChatAttachmentWithSourcePosition,
      elementCodeSnippet: String = wrapCodeIntoMarkdownSnippet(
        psiElement.language.displayName,
        psiElement.text
      )
    ): ChatAttachmentWithSourcePosition {
      return createHiddenContext(name, psiElement, fromAttachment.depth, elementCodeSnippet)
    }

    @RequiresReadLock
    fun createHiddenContext(
      name: String,
      psiElement: PsiElement,
      depth: Int = 0,
      elementCodeSnippet: String = psiElement.text
    ): ChatAttachmentWithSourcePosition {
      // Builds a plain ChatAttachment of kind Hidden rather than
      // RelatedCodeChatAttachmentWithFile. The snippet defaults to the raw element text.
      return ChatAttachmentWithSourcePosition(
        SmartPointerManager.getInstance(psiElement.project).createSmartPsiElementPointer(psiElement),
        ChatAttachment(
          name,
          elementCodeSnippet,
          ChatAttachment.Kind.Hidden,
          LightFilePointer(psiElement.containingFile.viewProvider.virtualFile)
        ),
        depth
      )
    }
  }
}
