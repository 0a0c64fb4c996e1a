package com.intellij.ruby.llm.context

import com.intellij.ml.llm.core.chat.context.traverser.ChatAttachmentWithSourcePosition
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiRecursiveElementVisitor
import com.intellij.psi.util.PsiTreeUtil

/**
 * Visits a container's body and attaches each method, class or module a reference there resolves
 * to outside the container, once each, up to MAXIMUM_NUMBER_OF_REFERENCE_ATTACHMENTS.
 */
internal class RubyCodeDependencyCollectorCollectReferenceTargetsClosure(
  private val referenceTargetAttachments: MutableList<ChatAttachmentWithSourcePosition>,
  private val collector: RubyCodeDependencyCollector,
  private val attachment: ChatAttachmentWithSourcePosition,
) : PsiRecursiveElementVisitor() {
  private val seen = mutableSetOf<PsiElement>()

  override fun visitElement(element: PsiElement) {
    if (referenceTargetAttachments.size >= RubyCodeDependencyCollector.MAXIMUM_NUMBER_OF_REFERENCE_ATTACHMENTS) return
    for (reference in element.references) {
      val target = reference.resolve() ?: continue
      // targets inside the visited container are already in its code
      if (PsiTreeUtil.isAncestor(attachment.psiElementPointer.dereference(), target, false) || !seen.add(target)) continue
      val description = collector.getElementDescriptionAndName(target, true) ?: continue
      val targetAttachment = collector.createChatAttachmentWithSourcePosition(description, target, attachment) ?: continue
      referenceTargetAttachments.add(targetAttachment)
    }
    super.visitElement(element)
  }
}
