package com.intellij.swagger.core.refactoring.usages

import com.intellij.find.findUsages.FindUsagesHandler
import com.intellij.find.findUsages.FindUsagesHandlerFactory
import com.intellij.microservices.url.references.UrlSegmentReference
import com.intellij.microservices.utils.getFakePomTargetForLastUrlPathReference
import com.intellij.psi.PsiElement
import com.intellij.swagger.core.detectIsSwaggerLikeSpecificationFile
import com.intellij.swagger.core.refactoring.substituteReferenceHolder

/**
 * Factory that detects [PsiElement]s (OpenAPI-like objects item names like {} in "paths": {"/pets"}) in the structure view
 * which represented url paths,
 * and returns the custom [FindUsagesHandler] to detect and locate target and secondary element for "Find Usages" action.
 */
class SwStructureViewFindUrlPathUsagesHandlerFactory : FindUsagesHandlerFactory() {
  override fun canFindUsages(element: PsiElement): Boolean {
    // The specification-file check uses the original element's file, while the references are read
    // from the given element.
    val originalElement = element.originalElement ?: return false
    val file = originalElement.containingFile ?: return false
    if (detectIsSwaggerLikeSpecificationFile(file)) {
      // Only elements carrying at least one UrlSegmentReference qualify; other reference types are
      // ignored.
      return element.references.asSequence().filterIsInstance<UrlSegmentReference>().firstOrNull() != null
    }
    return false
  }

  private class UrlPathFindUsagesHandler(private val element: PsiElement) : FindUsagesHandler(element) {
    override fun getSecondaryElements(): Array<PsiElement> {
      // Without a substitutable reference holder there are no secondary elements, so only the
      // primary element is searched.
      val leafUrlElement = element.substituteReferenceHolder() ?: return PsiElement.EMPTY_ARRAY
      // The fake target for the last path segment is the secondary element, so that segment's
      // usages are also found.
      val lastUrlSegment = leafUrlElement.getFakePomTargetForLastUrlPathReference()
      return if (lastUrlSegment == null) PsiElement.EMPTY_ARRAY else arrayOf(lastUrlSegment)
    }
  }

  override fun createFindUsagesHandler(element: PsiElement, forHighlightUsages: Boolean): FindUsagesHandler {
    return UrlPathFindUsagesHandler(element)
  }
}
