/*
 * Works out the specification type of a file whose own primary type is NONE by following, in
 * reverse, the references that other files make to it until it reaches a file with a detected
 * type. A depth-first search over referencing files builds that chain, sharing one set of visited
 * file URLs. The reference nearest the starting file then locates the PSI element that points at
 * it, and the type is taken from where that element sits. Outside unit tests this runs as a
 * non-blocking read action in smart mode.
 */
package com.intellij.swagger.core.model

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.components.service
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.psi.PsiFile
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.swagger.core.detectPrimarySpecificationType
import com.intellij.swagger.core.SwSpecificationType
import com.intellij.swagger.core.index.SwReferenceData
import com.intellij.swagger.core.index.SwReferenceDataWithSource
import com.intellij.swagger.core.index.findReferencesToCurrentFile
import java.util.concurrent.Callable

fun computeSecondarySpecificationType(specificationPart: PsiFile): SwSpecificationType =
  if (ApplicationManager.getApplication().isUnitTestMode) {
    // In unit test mode the work runs directly on the calling thread.
    computeSecondaryTypeInner(specificationPart)
  }
  else {
    ReadAction.nonBlocking<SwSpecificationType>(Callable { computeSecondaryTypeInner(specificationPart) })
      .inSmartMode(specificationPart.project)
      .expireWith(specificationPart.project.service<SwUserDefinedSpecifications>())
      .executeSynchronously()
  }

private fun computeSecondaryTypeInner(specificationPart: PsiFile): SwSpecificationType {
  val referencesChainToRoot = computeReferencesChainFromRoot(specificationPart)
  // A null chain means the file has a primary type of its own; an empty chain means there is no
  // module or no path.
  if (referencesChainToRoot.isNullOrEmpty()) {
    return SwSpecificationType.UNKNOWN
  }

  // The chain starts at the root, so its last entry is the reference inside the file that directly
  // references this one.
  val referenceToCurrentFile = referencesChainToRoot.last()
  val element = referenceToCurrentFile
                  .sourcePsiFile
                  .findElementAt(referenceToCurrentFile.referenceData.referenceOffsetInFile) ?: return SwSpecificationType.UNKNOWN
  return inheritSecondarySpecificationTypeFromCurrentFileConsideringLocation(
    element,
    isTopLevelSchema = referenceToCurrentFile.referenceData.referencesEntireFile,
  )
}

private fun computeReferencesChainFromRoot(root: PsiFile): List<SwReferenceDataWithSource>? {
  val virtualFile = root.viewProvider.virtualFile
  if (virtualFile.detectPrimarySpecificationType(root) !is SwSpecificationType.NONE) return null

  // A file outside any module yields an empty chain, so its type is UNKNOWN.
  val module = ModuleUtilCore.findModuleForFile(root) ?: return emptyList()
  val searchScope = GlobalSearchScope.moduleWithDependenciesAndLibrariesScope(module).uniteWith(module.moduleContentScope)
  val visitedFileUrls = mutableSetOf<String>()
  // Wraps the starting file so it fits the search; its reference data is never read, because this
  // entry ends the chain and is dropped below.
  val wrappedSearchRoot = SwReferenceDataWithSource(root, SwReferenceData("", -1, false))
  return findReferencesChainDfs(searchScope, visitedFileUrls, wrappedSearchRoot).dropLast(1)
}

private fun SwReferenceDataWithSource.isVisited(visitedFileUrls: Set<String>) = visitedFileUrls.contains(sourcePsiFile.viewProvider.virtualFile.url)

private fun SwReferenceDataWithSource.markVisited(visitedFileUrls: MutableSet<String>) {
  visitedFileUrls.add(sourcePsiFile.viewProvider.virtualFile.url)
}

private fun SwReferenceDataWithSource.shouldContinueSearch(): Boolean = sourcePsiFile.viewProvider.virtualFile.detectPrimarySpecificationType(sourcePsiFile) is SwSpecificationType.UNKNOWN

private fun findReferencesChainDfs(searchScope: GlobalSearchScope,
                                   visitedFileUrls: MutableSet<String>,
                                   currentRoot: SwReferenceDataWithSource): List<SwReferenceDataWithSource> {
  if (currentRoot.isVisited(visitedFileUrls)) {
    return emptyList()
  }

  // The search descends only through files of UNKNOWN type; any other type ends this branch, and
  // that file becomes the chain's first entry.
  if (!currentRoot.shouldContinueSearch()) {
    return listOf(currentRoot)
  }

  // Marking a file before recursing makes reference cycles end in an empty result.
  currentRoot.markVisited(visitedFileUrls)
  for (nextReference in currentRoot.sourcePsiFile.findReferencesToCurrentFile(searchScope)) {
    val maybePath = findReferencesChainDfs(searchScope, visitedFileUrls, nextReference)
    if (maybePath.isNotEmpty()) {
      // The first referrer that leads to a typed file wins, and the remaining referrers are not
      // searched.
      return maybePath + currentRoot
    }
  }

  return emptyList()
}
