/*
 * Supplies the inheritors code vision hint for JavaScript: a class shows how many classes inherit
 * from it, and a class member shows how many members implement it (interface) or override it
 * (other classes). getHint and getVisionInfo share one path, which returns a fixed hint for the
 * settings preview sample and otherwise runs calculateHint inside
 * JSCodeVisionPerformanceWatcher.computeAndCheckPerformance. A click picks the matching
 * JavaScriptLineMarkerProvider navigation handler, and logging records an implementations click
 * with the element's location kind.
 */
package com.intellij.lang.javascript.hints

import com.intellij.codeInsight.codeVision.CodeVisionRelativeOrdering
import com.intellij.codeInsight.hints.codeVision.CodeVisionProviderBase
import com.intellij.codeInsight.hints.codeVision.InheritorsCodeVisionProvider
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.lang.javascript.highlighting.JSBasicGutterIconNavigationHandler
import com.intellij.lang.javascript.highlighting.JavaScriptLineMarkerProvider
import com.intellij.lang.javascript.psi.JSNamedElement
import com.intellij.lang.javascript.psi.JSPsiElementBase
import com.intellij.lang.javascript.psi.JSVariable
import com.intellij.lang.javascript.psi.ecmal4.JSClass
import com.intellij.lang.javascript.psi.util.JSUtils
import com.intellij.lang.javascript.search.JSClassSearch
import com.intellij.lang.javascript.search.JSMembersSearch
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiNameIdentifierOwner
import java.awt.event.MouseEvent
import org.jetbrains.annotations.Nls

class JSInheritorsCodeVisionProvider : InheritorsCodeVisionProvider() {
  override fun acceptsFile(file: PsiFile): Boolean {
    return JSCodeVisionLocations.acceptsFile(file)
  }

  override fun acceptsElement(element: PsiElement): Boolean {
    return JSCodeVisionLocations.isImportantLocation(element)
  }

  override fun getHint(element: PsiElement, file: PsiFile): String? {
    return getVisionInfo(element, file)?.text
  }

  /**
   * The preview check comes first, so the sample file gets its hint without running any search.
   */
  override fun getVisionInfo(element: PsiElement, file: PsiFile): CodeVisionProviderBase.CodeVisionInfo? {
    val hintForSettingsPreview = getHintForSettingsPreview(element, file)
    if (hintForSettingsPreview != null) {
      return hintForSettingsPreview
    }
    return JSCodeVisionPerformanceWatcher.computeAndCheckPerformance(file.project) {
      calculateHint(element)
    }
  }

  /**
   * A zero count returns null, so no hint appears instead of a "0" hint. Elements that are neither
   * classes nor JSPsiElementBase, and members with no containing class, also return null.
   */
  private fun calculateHint(element: PsiElement): CodeVisionProviderBase.CodeVisionInfo? {
    if (element is JSClass) {
      val classInheritorsQuery = JSClassSearch.searchClassInheritors(element, true)
      val inheritorsCount = classInheritorsQuery.count()

      if (inheritorsCount > 0) {
        return CodeVisionProviderBase.CodeVisionInfo(JavaScriptBundle.message("code.vision.inheritors.hint", inheritorsCount), inheritorsCount)
      }
    }
    else if (element is JSPsiElementBase) {
      val memberContainingClass = JSUtils.getMemberContainingClass(element) ?: return null

      // An interface member is counted by its implementing members and labeled as implementations.
      // A member of any other class is counted by overriding members and labeled as overrides,
      // e.g. a method overridden in 2 subclasses gets the overrides text with 2.
      val query = if (memberContainingClass.isInterface)
        JSMembersSearch.searchImplementingMembers(element, true)
      else
        JSMembersSearch.searchOverridingMembers(element, true)
      val implementationsCount = query.count()
      if (implementationsCount > 0) {
        return CodeVisionProviderBase.CodeVisionInfo(
          if (memberContainingClass.isInterface) JavaScriptBundle.message("code.vision.implementations.hint", implementationsCount)
          else JavaScriptBundle.message("code.vision.overrides.hint", implementationsCount)
          , implementationsCount)
      }
    }
    return null
  }

  @Nls
  private fun getHintForSettingsPreview(element: PsiElement, file: PsiFile): CodeVisionProviderBase.CodeVisionInfo? {
    // This matches only when the file has no virtual file, the class is named MyButton and the
    // whole trimmed text equals the two-class sample. That case reports 1 inheritor without
    // searching.
    if (element is JSClass
        && file.virtualFile == null // It is preview
        && element.getName() == "MyButton"
        && file.text.trim() == """
          class MyButton { }
          class AnimatedButton extends MyButton { }
          """.trimIndent()) {
      return CodeVisionProviderBase.CodeVisionInfo(JavaScriptBundle.message("code.vision.inheritors.hint", 1), 1)
    }
    return null
  }

  /**
   * Navigation follows the same split as calculateHint: interfaces and interface members open
   * implementation lists, and other classes and members open inheritor or overriding lists.
   */
  override fun handleClick(editor: Editor, element: PsiElement, event: MouseEvent?) {
     if (element is JSClass) {
      val navHandler =
        if (element.isInterface)
          JavaScriptLineMarkerProvider.ourInterfaceImplementationsNavHandler
        else
          JavaScriptLineMarkerProvider.ourClassInheritorsNavHandler
      val identifier = element.getNameIdentifier()
      // The class branch only checks that a name identifier exists; it navigates to the
      // line-marker place computed for the whole class.
      if (identifier != null) navHandler.navigate(event, JSBasicGutterIconNavigationHandler.getPlaceForLineMarker(element))
    }
    else if (element is JSPsiElementBase && element is JSNamedElement) {
      // The !! throws when the member has no containing class, which is the same case in which
      // calculateHint returns no hint.
      val memberClass = JSUtils.getMemberContainingClass(element)!!
      val navHandler =
        if (memberClass.isInterface)
          JavaScriptLineMarkerProvider.ourImplementingMembersNavHandler
        else JavaScriptLineMarkerProvider.ourOverridingMembersNavHandler
      // JSNamedElement names no identifier of its own here: a field gives it as a variable, a method as an identifier owner
      val identifier = if (element is JSVariable) element.nameIdentifier else (element as? PsiNameIdentifierOwner)?.nameIdentifier
      if (identifier != null) navHandler.navigate(event, identifier)
    }
  }

  override fun logClickToFUS(element: PsiElement, hint: String) {
    // Locations with no known kind are logged as OTHER, and class clicks and member clicks both
    // log the same implementations event.
    val locationKind = JSCodeVisionLocations.getLocationKind(element) ?: JSCodeVisionLocationKind.OTHER
    JSCodeVisionUsageCollector.IMPLEMENTATION_CLICKED_EVENT_ID.log(element.project, locationKind)
  }

  override fun getId(): String {
    return "js.inheritors"
  }

  override fun getRelativeOrderings(): List<CodeVisionRelativeOrdering> {
    return emptyList()
  }
}
