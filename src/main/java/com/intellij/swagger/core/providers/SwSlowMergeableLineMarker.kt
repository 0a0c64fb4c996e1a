/*
 * Defines a line marker that merges with others of its kind into one gutter icon. The primary
 * constructor hands its tooltip supplier to both the tooltip and group-tooltip slots of
 * MergeableLineMarkerInfo. The secondary constructor copies element, range, icon, tooltip,
 * navigation handler and alignment from an existing RelatedItemLineMarkerInfo.
 */
package com.intellij.swagger.core.providers

import com.intellij.codeInsight.daemon.GutterIconNavigationHandler
import com.intellij.codeInsight.daemon.MergeableLineMarkerInfo
import com.intellij.codeInsight.daemon.RelatedItemLineMarkerInfo
import com.intellij.openapi.editor.markup.GutterIconRenderer
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import java.util.function.Supplier
import javax.swing.Icon

abstract class SwSlowMergeableLineMarker(
  element: PsiElement,
  textRange: TextRange,
  icon: Icon,
  tooltipProvider: Supplier<String>,
  navHandler: GutterIconNavigationHandler<PsiElement>,
  alignment: GutterIconRenderer.Alignment,
  accessibleName: Supplier<String>
) : MergeableLineMarkerInfo<PsiElement>(
  element,
  textRange,
  icon,
  { tooltipProvider.get() },
  { tooltipProvider.get() },
  navHandler,
  alignment,
  accessibleName
) {

  // The delegate must still hold its element, since a null element throws at the non-null
  // assertions.
  constructor(delegate: RelatedItemLineMarkerInfo<PsiElement>) : this(
    delegate.element!!,
    delegate.element!!.textRange,
    delegate.icon,
    Supplier { delegate.lineMarkerTooltip },
    delegate.navigationHandler,
    delegate.createGutterRenderer().alignment,
    Supplier { "SwMergeableMarker with delegate" }
  )

  // Equality uses only the offset range, so markers over the same range are equal whatever their
  // icon or tooltip; hashCode sums the same two offsets to stay consistent with it.
  override fun equals(other: Any?): Boolean {
    return when (other) {
      is SwSlowMergeableLineMarker -> other.startOffset == startOffset && other.endOffset == endOffset
      else -> false
    }
  }

  override fun hashCode(): Int {
    return startOffset + endOffset
  }

  // Any two instances of this class may merge, whatever their subclass.
  override fun canMergeWith(info: MergeableLineMarkerInfo<*>): Boolean {
    return info is SwSlowMergeableLineMarker
  }
}
