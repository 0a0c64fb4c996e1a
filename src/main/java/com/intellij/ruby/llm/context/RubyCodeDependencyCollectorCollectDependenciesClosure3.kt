package com.intellij.ruby.llm.context

import com.intellij.ml.llm.core.chat.context.traverser.ChatAttachmentWithSourcePosition
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer

/**
 * Appends the containing class or module and method, then, for a class or module, the targets
 * of the references in its body.
 */
internal class RubyCodeDependencyCollectorCollectDependenciesClosure3(
  private val element: PsiElement,
  private val usages: MutableList<ChatAttachmentWithSourcePosition>,
  private val collector: RubyCodeDependencyCollector,
  private val chatAttachmentWithSourcePosition: ChatAttachmentWithSourcePosition,
  private val project: Project,
) : () -> Unit {
  override fun invoke() {
    usages.addAll(collector.collectExternalPsiElements(element, chatAttachmentWithSourcePosition))
    if (element is RContainer) {
      usages.addAll(collector.collectReferenceTargets(element, chatAttachmentWithSourcePosition))
    }
  }
}
