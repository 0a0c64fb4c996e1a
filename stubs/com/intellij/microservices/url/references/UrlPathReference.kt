// Stand-in for the microservices plug-in's UrlPathReference: a reference from a URL path in code to its place in URL space,
// resolving to the target element of that place (see UrlPathReferenceUnifiedPomTarget).
package com.intellij.microservices.url.references

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReferenceBase

open class UrlPathReference(
  element: PsiElement,
  rangeInElement: TextRange,
  /** The place in URL space the reference leads to, or null when it leads nowhere. */
  val unifiedPomTarget: UrlPathReferenceUnifiedPomTarget?,
  private val atEnd: Boolean,
) : PsiReferenceBase<PsiElement>(element, rangeInElement), UrlSegmentReference {
  override fun resolve(): PsiElement? = unifiedPomTarget?.let { UrlPathReferenceUnifiedPomTarget.TargetElement(it, element) }

  /** The reference covers the last segment of its path. */
  fun isAtEnd(): Boolean = atEnd

  /** Writes the new name over the segment in the element's document. */
  override fun handleElementRename(newElementName: String): PsiElement {
    val documentManager = PsiDocumentManager.getInstance(element.project)
    val document = documentManager.getDocument(element.containingFile) ?: return element
    val range = rangeInElement.shiftRight(element.textRange.startOffset)
    document.replaceString(range.startOffset, range.endOffset, newElementName)
    documentManager.commitDocument(document)
    return element
  }
}
