/*
 * Wraps the class-or-element lookup as a function object that
 * PsiSearchProvider.findClassOrPsiElement hands to readAction. invoke owns a fresh result list and
 * lets the item provider feed each match into addClassOrPsiElement, whose boolean return decides
 * whether the provider continues, so the list ends at most at the limit.
 */
package com.intellij.ml.llm.smartChat.endpoints.search

import com.intellij.ide.util.gotoByName.ChooseByNameItemProvider
import com.intellij.ide.util.gotoByName.ChooseByNameViewModel
import com.intellij.ide.util.gotoByName.ChooseByNameWeightedItemProvider
import com.intellij.ide.util.gotoByName.ContributorsBasedGotoByModel
import com.intellij.openapi.progress.ProgressIndicator

// Collects classes or PSI elements matching the query; unweighted providers get weight 1.
internal class PsiSearchProviderFindClassOrPsiElementClosure2(
  private val itemProvider: ChooseByNameItemProvider,
  private val viewModel: ChooseByNameViewModel,
  private val query: SearchResultWithScore,
  private val progressIndicator: ProgressIndicator,
  private val searchProvider: PsiSearchProvider,
  private val gotoModel: ContributorsBasedGotoByModel,
  private val limit: Int
) : () -> ArrayList<FoundPsiItemWithWeight> {
  override fun invoke(): ArrayList<FoundPsiItemWithWeight> {
    val result = ArrayList<FoundPsiItemWithWeight>()
    // A weighted provider hands over items wrapped with a weight, so the PSI element is unwrapped
    // from item.item before it is added.
    if (itemProvider is ChooseByNameWeightedItemProvider) {
      itemProvider.filterElementsWithWeights(viewModel, query.text, false, progressIndicator) { item ->
        searchProvider.addClassOrPsiElement(item.item, result, gotoModel, query, limit, item.weight)
      }
    }
    else {
      itemProvider.filterElements(viewModel, query.text, false, progressIndicator) { item ->
        searchProvider.addClassOrPsiElement(item, result, gotoModel, query, limit, 1)
      }
    }
    // The list is only filled while invoke runs and is returned to readAction's caller unchanged.
    return result
  }
}
