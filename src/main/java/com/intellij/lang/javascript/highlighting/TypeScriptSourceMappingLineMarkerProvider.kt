/*
 * Adds gutter markers that link TypeScript declaration-file elements to their JavaScript sources,
 * and JavaScript elements back to their declarations. During slow marker collection, each
 * qualified named element is routed by file kind: in a definition file it gets a sources marker,
 * and in a JavaScript file it gets a declaration marker. Either marker appears only when the
 * element is exported or is a method of an exported class, and the mapping service returns at
 * least one target. Clicking the icon runs a handler that queries the same mapping service again
 * and offers the results as navigation targets.
 */
package com.intellij.lang.javascript.highlighting

import com.intellij.codeInsight.daemon.GutterIconNavigationHandler
import com.intellij.codeInsight.daemon.LineMarkerInfo
import com.intellij.codeInsight.daemon.LineMarkerProviderDescriptor
import com.intellij.codeInsight.daemon.MergeableLineMarkerInfo
import com.intellij.icons.AllIcons
import com.intellij.lang.ecmascript6.psi.JSExportAssignment
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil
import com.intellij.lang.javascript.DialectDetector
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil
import com.intellij.lang.javascript.presentable.JSNamedElementPresenter
import com.intellij.lang.javascript.psi.JSPsiNamedElementBase
import com.intellij.lang.javascript.psi.ecma6.TypeScriptCompileTimeType
import com.intellij.lang.javascript.psi.ecmal4.JSClass
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil
import com.intellij.lang.typescript.psi.TypeScriptDeclarationMappings
import com.intellij.openapi.editor.markup.GutterIconRenderer
import com.intellij.psi.PsiElement
import com.intellij.util.CollectionQuery
import com.intellij.util.EmptyQuery
import com.intellij.util.Query
import javax.swing.Icon

class TypeScriptSourceMappingLineMarkerProvider : LineMarkerProviderDescriptor() {

  override fun getName(): String {
    return JavaScriptBundle.message("linemarker.javascript.sources");
  }

  /**
   * Always null, so the fast pass adds nothing and every marker comes from collectSlowLineMarkers.
   */
  override fun getLineMarkerInfo(element: PsiElement): LineMarkerInfo<*>? {
    return null
  }

  override fun getIcon(): Icon {
    return AllIcons.Gutter.ImplementedMethod
  }

  /**
   * The definition-file check runs first, so such a file never gets a declaration marker; elements
   * in other non-JavaScript files get no marker at all.
   */
  override fun collectSlowLineMarkers(elements: List<PsiElement>, result: MutableCollection<in LineMarkerInfo<*>>) {
    for (element in elements) {
      if (element is JSQualifiedNamedElement) {
        if (TypeScriptUtil.isDefinitionFile(element.containingFile)) {
          sourceMarker(element, result)
        }
        else if (DialectDetector.isJavaScript(element)) {
          declarationMarker(element, result)
        }
      }
    }
  }

  private fun sourceMarker(element: JSQualifiedNamedElement, result: MutableCollection<in LineMarkerInfo<*>>) {
    // Unnamed elements are rejected before the comparatively costly mapping lookup.
    if (element.name.isNullOrEmpty()) return

    if (!isFromExportedScope(element) && !isClassMethodFromExportedScope(element)) return

    // This result only decides whether a marker appears; SourceHandler repeats the lookup on
    // click, so the targets shown reflect the mappings at click time.
    val jsSources = getJSElements(element)

    if (jsSources.isEmpty()) return

    // The marker is anchored at the place returned here rather than at the whole element, and Info
    // takes its text range from that place.
    val place = JSBasicGutterIconNavigationHandler.getPlaceForLineMarker(element)

    result.add(Info(place, AllIcons.Gutter.ImplementedMethod, JavaScriptBundle.message("linemarker.javascript.sources"),
                    SourceHandler()))
  }

  private fun declarationMarker(element: JSQualifiedNamedElement, result: MutableCollection<in LineMarkerInfo<*>>) {
    if (element.name.isNullOrEmpty()) return

    if (!isFromExportedScope(element) && !isClassMethodFromExportedScope(element)) return

    val declarations = getDeclarationElements(element)

    if (declarations.isEmpty()) return

    val place = JSBasicGutterIconNavigationHandler.getPlaceForLineMarker(element)

    result.add(Info(place, AllIcons.Gutter.ImplementingMethod, JavaScriptBundle.message("linemarker.typescript.declaration"),
                    DeclarationHandler()))
  }

  private fun isFromExportedScope(psiElement: PsiElement): Boolean {
    // When the found parent is an export assignment, its own parent is tested instead, so the
    // scope that contains the assignment decides.
    var parent = JSResolveUtil.findParent(psiElement)

    if (parent is JSExportAssignment) {
      parent = parent.parent
    }

    return ES6PsiUtil.isExportScope(parent)
  }

  private fun isClassMethodFromExportedScope(psiElement: PsiElement): Boolean {
    val parent = JSResolveUtil.findParent(psiElement)

    // The class must not be a TypeScriptCompileTimeType and must itself pass isFromExportedScope;
    // then any member directly inside it qualifies.
    return parent is JSClass && parent !is TypeScriptCompileTimeType && isFromExportedScope(parent)
  }

  /**
   * The same text serves as both the tooltip and the accessible name, and the icon sits at the
   * right of the gutter.
   */
  class Info(psiElement: PsiElement,
             icon: Icon,
             text: String,
             navHandler: GutterIconNavigationHandler<PsiElement>) : MergeableLineMarkerInfo<PsiElement>(
    psiElement,
    psiElement.textRange,
    icon,
    { text },
    navHandler,
    GutterIconRenderer.Alignment.RIGHT,
    { text }) {

    // Any two Info markers on one line merge, including a sources marker with a declaration
    // marker.
    override fun canMergeWith(info: MergeableLineMarkerInfo<*>): Boolean {
      return info is Info
    }

    // A merged group shows the icon of the first info in the list, so the order of collection
    // decides which icon is drawn.
    override fun getCommonIcon(infos: List<MergeableLineMarkerInfo<*>>): Icon {
      return infos[0].icon
    }
  }

  class SourceHandler : JSBasicGutterIconNavigationHandler<JSPsiNamedElementBase>() {

    override fun getTitle(elt: JSPsiNamedElementBase, size: Int): String {
      return JSNamedElementPresenter(elt).describeWithShortName()
    }

    /**
     * Returns an empty query, never null, when the element is not qualified or has no mapped
     * sources.
     */
    override fun search(elt: JSPsiNamedElementBase): Query<JSPsiNamedElementBase>? {
      if (elt is JSQualifiedNamedElement) {
        val jsSourceElements = getJSElements(elt)

        if (jsSourceElements.isNotEmpty()) {
          return CollectionQuery(jsSourceElements)
        }
      }

      return EmptyQuery.getEmptyQuery()
    }
  }

  class DeclarationHandler : JSBasicGutterIconNavigationHandler<JSPsiNamedElementBase>() {

    override fun getTitle(elt: JSPsiNamedElementBase, size: Int): String {
      return JSNamedElementPresenter(elt).describeWithShortName()
    }

    /**
     * Mirrors SourceHandler.search but follows the mapping in the other direction, from a
     * JavaScript element to its declarations.
     */
    override fun search(elt: JSPsiNamedElementBase): Query<JSPsiNamedElementBase>? {
      if (elt is JSQualifiedNamedElement) {
        val jsSourceElements = getDeclarationElements(elt)

        if (jsSourceElements.isNotEmpty()) {
          return CollectionQuery(jsSourceElements)
        }
      }

      return EmptyQuery.getEmptyQuery()
    }
  }
}

// JS sources mapped to the given declaration-file element
private fun getJSElements(element: JSQualifiedNamedElement): List<JSPsiNamedElementBase> {
  val jsSourceElements = TypeScriptDeclarationMappings.getInstance(element.project)
    .getJSSourceElements(element)

  // Mapped elements that are not JSPsiNamedElementBase are dropped, so a non-empty mapping can
  // still produce an empty list and suppress the marker.
  return jsSourceElements.filterIsInstance<JSPsiNamedElementBase>()
}

// Declaration-file elements mapped to the given JS element
private fun getDeclarationElements(element: JSQualifiedNamedElement): List<JSPsiNamedElementBase> {
  val declarationElements = TypeScriptDeclarationMappings.getInstance(element.project)
    .getDeclarationElements(element)

  // Same filtering as getJSElements, so declaration markers and their navigation targets follow
  // the same rule.
  return declarationElements.filterIsInstance<JSPsiNamedElementBase>()
}
