// Stand-in for the host platform's UAST reference registration: providers for PSI elements whose UAST node a pattern accepts.
@file:JvmName("UastReferenceRegistrar")
package com.intellij.psi

import com.intellij.patterns.ElementPattern
import com.intellij.util.ProcessingContext
import org.jetbrains.uast.UElement
import org.jetbrains.uast.toUElement

inline fun <reified T : UElement> uastReferenceProvider(crossinline provider: (T, PsiElement) -> Array<PsiReference>): UastReferenceProvider =
  object : UastReferenceProvider(listOf(T::class.java)) {
    override fun getReferencesByElement(element: UElement, context: ProcessingContext): Array<PsiReference> {
      return provider(element as T, element.sourcePsi ?: return PsiReference.EMPTY_ARRAY)
    }
  }

/**
 * Registers at the default priority; the host platform's function also takes a priority argument.
 */
fun PsiReferenceRegistrar.registerUastReferenceProvider(pattern: ElementPattern<out UElement>, provider: UastReferenceProvider) {
  val psiPattern = object : ElementPattern<PsiElement> {
    override fun accepts(o: Any?, context: ProcessingContext): Boolean {
      val element = (o as? PsiElement).toUElement() ?: return false
      return provider.supportedUElementTypes.any { it.isInstance(element) } && pattern.accepts(element, context)
    }
  }
  registerReferenceProvider(psiPattern, object : PsiReferenceProvider() {
    override fun getReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> {
      return provider.getReferencesByElement(element.toUElement() ?: return PsiReference.EMPTY_ARRAY, context)
    }
  })
}
