package com.intellij.ruby.llm.context

import com.intellij.ml.llm.core.chat.context.traverser.ChatAttachmentWithSourcePosition
import com.intellij.psi.PsiElement
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage

/**
 * The attachment's element; null when its pointer is dead or the element is not Ruby.
 */
internal class RubyCodeDependencyCollectorCollectDependenciesElementClosure(
  private val attachment: ChatAttachmentWithSourcePosition,
) : () -> PsiElement? {
  override fun invoke(): PsiElement? =
    attachment.psiElementPointer.dereference()?.takeIf { it.language.isKindOf(RubyLanguage.INSTANCE) }
}
