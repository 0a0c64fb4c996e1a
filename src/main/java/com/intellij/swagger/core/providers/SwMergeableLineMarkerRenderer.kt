package com.intellij.swagger.core.providers

import com.intellij.codeInsight.daemon.LineMarkerInfo
import com.intellij.codeInsight.daemon.MergeableLineMarkerInfo
import com.intellij.openapi.Disposable
import com.intellij.psi.PsiElement
import javax.swing.Icon

/**
 * Gutter renderer of a mergeable OpenAPI line marker; disposed with the highlighter that shows it.
 */
abstract class SwMergeableLineMarkerRenderer(
  lineMarker: MergeableLineMarkerInfo<PsiElement>,
  private val defaultIcon: Icon,
) : LineMarkerInfo.LineMarkerGutterIconRenderer<PsiElement>(lineMarker), Disposable {

  override fun getIcon(): Icon = defaultIcon

  override fun dispose() = Unit
}
