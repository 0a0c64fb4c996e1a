/*
 * Looks up IDE elements whose name matches a search query exactly. It does this through a
 * goto-by-name model and caps the result list. The query's short name is used for the name lookup.
 * Its full text then narrows the hits when the two differ.
 */
package com.intellij.ml.llm.smartChat.endpoints.search

import com.intellij.ide.util.gotoByName.ContributorsBasedGotoByModel
import com.intellij.openapi.application.readAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.psi.PsiElement
import kotlin.math.max
import kotlin.math.min

suspend fun findClassOrPsiElementWithExactMatch(
  query: SearchResultWithScore,
  gotoModel: ContributorsBasedGotoByModel,
  limit: Int,
  logger: Logger,
): List<FoundPsiItemWithWeight> {
  // The model's name lookup and full-name resolution run inside a read action, so both see a
  // consistent state.
  val foundPsiElements = readAction {
    val shortName = extractShortNameFromRequest(query.text, gotoModel)
      .also { logger.info("Search for item with '$it' by '${query.text}' pattern") }
    gotoModel.getElementsByName(shortName, false, shortName)
      .filterIsInstance<PsiElement>()
      .let { elements -> if (shortName != query.text) elements.filter { el -> gotoModel.getFullName(el)?.contains(query.text) ?: true } else elements }
  }
  if (foundPsiElements.isNotEmpty()) {
    // Every item carries the original query text and its similarity; limit must not be negative or
    // subList throws.
    return foundPsiElements.subList(0, min(foundPsiElements.size, limit)).map { FoundPsiItemWithWeight(it,query.text, query.similarity) }
  }
  return emptyList()
}


private fun extractShortNameFromRequest(query: String, gotoModel: ContributorsBasedGotoByModel): String {
  // Starts at -1 and keeps the highest last index of any separator, e.g. separators "." and query
  // "a.b.Foo" give 3, so "Foo" is returned.
  val lastSeparator = gotoModel.separators.fold(-1) { acc, ch ->
    max(acc, query.lastIndexOf(ch))
  }
  // A query with no separator, or one ending in a separator such as "a.b.", is returned whole.
  return if (lastSeparator >= 0 && lastSeparator != query.length - 1) {
    query.substring(lastSeparator + 1)
  } else {
    query
  }
}
