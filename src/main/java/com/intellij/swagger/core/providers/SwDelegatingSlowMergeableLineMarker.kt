package com.intellij.swagger.core.providers

import com.intellij.codeInsight.daemon.MergeableLineMarkerInfo
import com.intellij.codeInsight.daemon.RelatedItemLineMarkerInfo
import com.intellij.psi.PsiElement
import javax.swing.Icon

/**
 * A related-item line marker made mergeable with the other OpenAPI markers of its line; it keeps the delegate's icon.
 */
class SwDelegatingSlowMergeableLineMarker(delegate: RelatedItemLineMarkerInfo<PsiElement>) : SwSlowMergeableLineMarker(delegate) {
  override fun getCommonIcon(infos: List<MergeableLineMarkerInfo<*>>): Icon = icon
}
