/*
 * Supplies the usages code vision hint for JavaScript declarations. Each location is first mapped
 * to its named element with getNamedElementForLocation, both when counting and when a click is
 * passed to the base provider, so the hint and its navigation refer to the same declaration.
 * Counting runs inside the performance watcher and uses the reference searcher from
 * JSSymbolReferenceCache, limited by a registry value.
 */
package com.intellij.lang.javascript.hints

import com.intellij.codeInsight.codeVision.CodeVisionRelativeOrdering
import com.intellij.codeInsight.hints.codeVision.CodeVisionProviderBase
import com.intellij.codeInsight.hints.codeVision.ReferencesCodeVisionProvider
import com.intellij.lang.ecmascript6.psi.JSExportAssignment
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.lang.javascript.inspections.unusedsymbols.JSSymbolReferenceCache
import com.intellij.lang.javascript.psi.JSNamedElement
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.registry.Registry
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import java.awt.event.MouseEvent

class JSReferencesCodeVisionProvider : ReferencesCodeVisionProvider() {
  override fun acceptsFile(file: PsiFile): Boolean {
    return JSCodeVisionLocations.acceptsFile(file)
  }

  override fun acceptsElement(element: PsiElement): Boolean {
    return JSCodeVisionLocations.isImportantLocation(element)
  }

  /**
   * The base class gets the named element rather than the raw location, which is the element whose
   * references were counted.
   */
  override fun handleClick(editor: Editor, element: PsiElement, event: MouseEvent?) {
    super.handleClick(editor, JSCodeVisionLocations.getNamedElementForLocation(element), event)
  }

  override fun logClickToFUS(element: PsiElement, hint: String) {
    val locationKind = JSCodeVisionLocations.getLocationKind(element) ?: JSCodeVisionLocationKind.OTHER
    JSCodeVisionUsageCollector.USAGES_CLICKED_EVENT_ID.log(element.project, locationKind)
  }

  override fun getVisionInfo(element: PsiElement, file: PsiFile): CodeVisionProviderBase.CodeVisionInfo? {
    return JSCodeVisionPerformanceWatcher.computeAndCheckPerformance(file.project) {
      calculateHint(element)
    }
  }

  override fun getHint(element: PsiElement, file: PsiFile): String? {
    return getVisionInfo(element, file)?.text
  }

  private fun calculateHint(element: PsiElement): CodeVisionProviderBase.CodeVisionInfo? {
    val namedElement = JSCodeVisionLocations.getNamedElementForLocation(element)
    if (namedElement is JSNamedElement || namedElement is JSExportAssignment) {
      // Only named elements and export assignments are counted; anything else returns null and
      // shows no hint. The limit is read from the registry each time a hint is computed.
      val maxSearchUsages: Int = Registry.intValue("js.code.vision.reference.limit")
      val result = JSSymbolReferenceCache.getReferenceSearcher(namedElement).findReferences(maxSearchUsages, null)
      val usagesCount = result.size
      // A limit of 1 uses its own message. Otherwise the third message argument is 1 once the
      // count reaches the limit, e.g. with a limit of 100, finding 100 passes 1 and finding 37
      // passes 0.
      val text = if (maxSearchUsages == 1) JavaScriptBundle.message("inlay.hints.max.one.usage.text", usagesCount)
                else JavaScriptBundle.message("inlay.hints.usages.text", usagesCount, if (usagesCount >= maxSearchUsages) 1 else 0 )
      // The last argument is true only while the count stays below the limit, so with a limit of
      // 100 a count of 100 gives false.
      return CodeVisionProviderBase.CodeVisionInfo(text, usagesCount, usagesCount < maxSearchUsages)
    }
    return null
  }

  override fun getId(): String {
    return ID
  }

  override fun getRelativeOrderings(): List<CodeVisionRelativeOrdering> {
    return emptyList()
  }

  companion object {
    const val ID = "js.references"
  }
}
