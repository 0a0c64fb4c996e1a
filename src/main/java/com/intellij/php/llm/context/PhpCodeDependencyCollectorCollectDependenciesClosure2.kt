/*
 * Wraps a deferred call that collects the parent PSI elements of a PHP element, so the collector
 * can run it later as a plain function returning attachments.
 */
package com.intellij.php.llm.context

import com.intellij.ml.llm.core.chat.context.traverser.ChatAttachmentWithSourcePosition
import com.intellij.psi.PsiElement

internal class PhpCodeDependencyCollectorCollectDependenciesClosure2(
  private val collector: PhpCodeDependencyCollector,
  private val psiElement: PsiElement,
  private val attachment: ChatAttachmentWithSourcePosition,
  private val depth: Int,
) : () -> Collection<ChatAttachmentWithSourcePosition> {
  /**
   * The attachment's name becomes the label, and the final flag is true only when the attachment
   * is not the initial symbol.
   */
  override fun invoke(): Collection<ChatAttachmentWithSourcePosition> = collector.collectParentPsiElements(
    psiElement,
    attachment.chatAttachment.name,
    depth,
    !attachment.isInitialSymbol,
  )
}
