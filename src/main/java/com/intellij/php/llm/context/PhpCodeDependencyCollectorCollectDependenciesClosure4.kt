/*
 * Defers resolving the references inside a PHP element until invoked, forwarding the collector,
 * element, depth and result list.
 */
package com.intellij.php.llm.context

import com.intellij.ml.llm.core.chat.context.traverser.ChatAttachmentWithSourcePosition
import com.intellij.psi.PsiElement

internal class PhpCodeDependencyCollectorCollectDependenciesClosure4(
  private val collector: PhpCodeDependencyCollector,
  private val psiElement: PsiElement,
  private val depth: Int,
  private val result: MutableList<ChatAttachmentWithSourcePosition>,
) : () -> Collection<ChatAttachmentWithSourcePosition> {
  /**
   * The caller's mutable result list is passed along with the depth, so the collector works
   * against that same list.
   */
  override fun invoke(): Collection<ChatAttachmentWithSourcePosition> = collector.collectResolvedReferences(
    psiElement,
    depth,
    result,
  )
}
