// Stand-in for the microservices plug-in's UrlPathReferenceUnifiedPomTarget: a place in URL space and the URL targets
// (endpoints) declared there; a UrlPathReference resolves to its target element.
package com.intellij.microservices.url.references

import com.intellij.microservices.url.UrlTargetInfo
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.FakePsiElement
import com.intellij.psi.util.PsiTreeUtil

class UrlPathReferenceUnifiedPomTarget(val context: UrlPathContext, val resolvedTargets: List<UrlTargetInfo>) {
  /** The element standing for the target, placed under [parent] (the referencing element). */
  class TargetElement(val target: UrlPathReferenceUnifiedPomTarget, private val parent: PsiElement) : FakePsiElement() {
    override fun getParent(): PsiElement = parent

    /** The segment's text, as the referencing element writes it. */
    override fun getName(): String? = referencesToTarget(parent).firstOrNull()?.canonicalText

    /** Renames the segment in every element of the referencing file that refers to this place, the last in the text first. */
    override fun setName(name: String): PsiElement {
      PsiTreeUtil.collectElements(parent.containingFile) { true }
        .flatMap { referencesToTarget(it) }
        .sortedByDescending { it.element.textRange.startOffset + it.rangeInElement.startOffset }
        .forEach { it.handleElementRename(name) }
      return this
    }

    /** The element's references to the same place in URL space (the same resolve requests). */
    private fun referencesToTarget(element: PsiElement): List<UrlPathReference> =
      element.references.filterIsInstance<UrlPathReference>().filter { it.unifiedPomTarget?.context?.resolveRequests == target.context.resolveRequests }
  }

  companion object {
    @JvmStatic
    fun getFromPomTargetPsiElement(element: PsiElement): UrlPathReferenceUnifiedPomTarget? = (element as? TargetElement)?.target
  }
}
