package com.intellij.ruby.llm.inline

import com.intellij.psi.PsiElement
import kotlin.reflect.KClass

/**
 * Hands a child of one of [targets] to [processor] and resumes after it; any other child goes
 * through [filter].
 */
internal class RubyInlineCompletionContextCollectorProcessClassClosure<T : PsiElement>(
  private val targets: Array<out KClass<T>>,
  private val processor: (T) -> Unit,
  private val filter: (PsiElement) -> PsiElement?,
) : (PsiElement) -> PsiElement? {
  override fun invoke(element: PsiElement): PsiElement? {
    if (targets.none { it.isInstance(element) }) return filter(element)
    @Suppress("UNCHECKED_CAST")
    processor(element as T)
    return element.nextSibling
  }
}
