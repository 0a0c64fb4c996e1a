/*
 * Finds import candidates for a name by looking it up in the exported-names stub index within a
 * given scope, then turns accepted elements into candidates through a subclass hook. Direct
 * exports are collected while the index is iterated; export specifiers are checked afterwards and
 * kept only when exported from a scope other than the place's container and when they expand to an
 * acceptable element. The merged list is stripped of TypeScript overload declarations, elements
 * rejected by isAcceptableForImport and duplicates, and each remaining candidate goes to the
 * processor.
 */
package com.intellij.lang.javascript.modules.imports.providers

import com.intellij.lang.ecmascript6.psi.ES6ExportSpecifier
import com.intellij.lang.ecmascript6.psi.impl.ES6CreateImportUtil
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil
import com.intellij.lang.javascript.modules.JSImportPlaceInfo
import com.intellij.lang.javascript.modules.imports.JSImportCandidate
import com.intellij.lang.javascript.modules.imports.JSImportCandidatesBase
import com.intellij.lang.javascript.psi.JSElement
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction
import com.intellij.lang.javascript.psi.stubs.ES6ExportedNamesIndex
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.stubs.StubIndex
import kotlin.jvm.JvmStatic

abstract class ES6ExportedCandidatesProviderBase protected constructor(
  placeInfo: JSImportPlaceInfo,
  protected val exportedElementsScope: GlobalSearchScope,
) : JSImportCandidatesBase(placeInfo) {

  protected open fun isAcceptableForImport(element: JSElement): Boolean =
    myPlaceInfo.isAvailableForImport(element)

  protected abstract fun createImportCandidate(name: String, element: JSElement, placeInfo: JSImportPlaceInfo): JSImportCandidate?

  override fun processCandidates(name: String, processor: JSCandidatesProcessor) {
    val place = myPlaceInfo.place
    val project = place.project
    val candidates = ArrayList<JSElement>()
    addExportedElements(name, project, exportedElementsScope, candidates)
    candidates
      .asSequence()
      .filter { !isOverloadDeclaration(it) }
      .filter { isAcceptableForImport(it) }
      .distinct()
      .mapNotNull { createImportCandidate(name, it, myPlaceInfo) }
      .forEach { candidate ->
        processor.processCandidate(candidate)
      }
  }

  private fun addExportedElements(name: String,
                                  project: Project,
                                  scope: GlobalSearchScope,
                                  candidates: MutableList<JSElement>) {
    val exportSpecifiers = ArrayList<ES6ExportSpecifier>()
    StubIndex.getInstance().processElements(ES6ExportedNamesIndex.KEY, name, project, scope,
                                            JSElement::class.java) { toProcess ->
      if (toProcess is ES6ExportSpecifier) {
        exportSpecifiers.add(toProcess)
      }
      else {
        candidates.add(toProcess)
      }
      // Returning true keeps the index search going over every match for the name.
      true
    }
    for (specifier in exportSpecifiers) {
      val exportScope = ES6PsiUtil.getExportScope(specifier)
      if (exportScope != null && exportScope != myPlaceInfo.container) {
        val expanded: JSElement? = expandElementAndFilter(specifier, myPlaceInfo)
        if (expanded != null) {
          // The specifier itself, not its expanded element, becomes the candidate; expansion only
          // decides whether it is kept.
          candidates.add(specifier)
        }
      }
    }
  }

  companion object {

    @JvmStatic
    fun defaultExportedElementsScope(placeInfo: JSImportPlaceInfo): GlobalSearchScope {
      val place = placeInfo.place
      val project = place.project
      return ES6CreateImportUtil.createSymbolToImportSearchScope(project, place)
    }

    internal fun isOverloadDeclaration(element: JSElement) = element is TypeScriptFunction && element.isOverloadDeclaration

    /**
     * Takes the first expanded JSElement that is not an overload and passes info.isAcceptable; if
     * expansion yields no JSElement, the original element is tested instead, and null means
     * nothing qualified.
     */
    @JvmStatic
    fun expandElementAndFilter(toExpand: PsiElement, info: JSImportPlaceInfo): JSElement? =
      (ES6PsiUtil.expandElements(info.place, setOf(toExpand))
        .filterIsInstance<JSElement>()
        .takeIf { it.isNotEmpty() } ?: setOf(toExpand))
        .asSequence()
        .filterIsInstance<JSElement>()
        .filter { !isOverloadDeclaration(it) }
        .filter { info.isAcceptable(it) }
        .firstOrNull()
  }
}
