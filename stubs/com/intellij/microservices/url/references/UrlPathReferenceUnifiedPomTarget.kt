// Stand-in for the microservices plug-in's UrlPathReferenceUnifiedPomTarget: a place in URL space and the URL targets
// (endpoints) declared there; a UrlPathReference resolves to its target element.
package com.intellij.microservices.url.references

import com.intellij.microservices.url.UrlTargetInfo
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.FakePsiElement

class UrlPathReferenceUnifiedPomTarget(val context: UrlPathContext, val resolvedTargets: List<UrlTargetInfo>) {
  /** The element standing for the target, placed under [parent] (the referencing element). */
  class TargetElement(val target: UrlPathReferenceUnifiedPomTarget, private val parent: PsiElement) : FakePsiElement() {
    override fun getParent(): PsiElement = parent
  }

  companion object {
    @JvmStatic
    fun getFromPomTargetPsiElement(element: PsiElement): UrlPathReferenceUnifiedPomTarget? = (element as? TargetElement)?.target
  }
}
