/*
 * Defers collecting the superclasses of a PHP class until invoked, capturing the collector,
 * element and depth it needs.
 */
package com.intellij.php.llm.context

import com.intellij.ml.llm.core.chat.context.traverser.ChatAttachmentWithSourcePosition
import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.PhpClass

internal class PhpCodeDependencyCollectorCollectDependenciesClosure3(
  private val collector: PhpCodeDependencyCollector,
  private val psiElement: PsiElement,
  private val depth: Int,
) : () -> Collection<ChatAttachmentWithSourcePosition> {
  /**
   * The cast throws ClassCastException if the element is not a PhpClass, so callers must pass one.
   */
  override fun invoke(): Collection<ChatAttachmentWithSourcePosition> =
    collector.collectSuperClasses(psiElement as PhpClass, depth)
}
