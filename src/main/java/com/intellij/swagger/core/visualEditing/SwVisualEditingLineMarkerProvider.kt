package com.intellij.swagger.core.visualEditing

import com.intellij.codeInsight.daemon.LineMarkerInfo
import com.intellij.codeInsight.daemon.LineMarkerProvider
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.swagger.core.settings.SwaggerSettings
import com.intellij.swagger.core.visualEditing.utils.collectVisualEditingTargets

/**
 * Puts a "+" marker next to each key of a specification whose element has a visual editing action, when visual editing is
 * turned on in the settings.
 */
class SwVisualEditingLineMarkerProvider : LineMarkerProvider {
  override fun getLineMarkerInfo(element: PsiElement): LineMarkerInfo<*>? = null

  override fun collectSlowLineMarkers(elements: List<PsiElement>, result: MutableCollection<in LineMarkerInfo<*>>) {
    val psiFile = elements.firstOrNull()?.containingFile ?: return
    val project = psiFile.project
    if (!SwaggerSettings.getInstance(project).state.visualEditingEnabled) return
    val document = PsiDocumentManager.getInstance(project).getDocument(psiFile) ?: return

    val elementSet = elements.toSet()
    collectVisualEditingTargets(psiFile, document)
      .filter { it.key in elementSet }
      .mapTo(result) { SwVisualEditingActionLineMarker(it.key, it.key.textRange, it.actionData, it.lineRange, document, project) }
  }
}
