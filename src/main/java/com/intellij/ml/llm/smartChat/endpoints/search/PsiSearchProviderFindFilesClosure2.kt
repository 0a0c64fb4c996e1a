/*
 * Wraps the file lookup as a function object that PsiSearchProvider.findFiles runs inside
 * readAction. invoke creates the result list, runs the item provider's filter with the query text,
 * and forwards every item to addFileItem, which appends PsiFiles and stops filtering once the
 * limit is reached.
 */
package com.intellij.ml.llm.smartChat.endpoints.search

import com.intellij.ide.util.gotoByName.ChooseByNameItemProvider
import com.intellij.ide.util.gotoByName.ChooseByNameViewModel
import com.intellij.ide.util.gotoByName.ChooseByNameWeightedItemProvider
import com.intellij.openapi.progress.ProgressIndicator

// Collects files matching the query; unweighted providers get weight 1.
internal class PsiSearchProviderFindFilesClosure2(
  private val itemProvider: ChooseByNameItemProvider,
  private val viewModel: ChooseByNameViewModel,
  private val query: SearchResultWithScore,
  private val progressIndicator: ProgressIndicator,
  private val searchProvider: PsiSearchProvider,
  private val limit: Int
) : () -> ArrayList<FoundPsiFileWithWeight> {
  override fun invoke(): ArrayList<FoundPsiFileWithWeight> {
    val result = ArrayList<FoundPsiFileWithWeight>()
    if (itemProvider is ChooseByNameWeightedItemProvider) {
      // The weight reported by a weighted provider multiplies the candidate's similarity inside
      // addFileItem.
      itemProvider.filterElementsWithWeights(viewModel, query.text, false, progressIndicator) { item ->
        searchProvider.addFileItem(item.item, result, query, limit, item.weight)
      }
    }
    else {
      itemProvider.filterElements(viewModel, query.text, false, progressIndicator) { item ->
        searchProvider.addFileItem(item, result, query, limit, 1)
      }
    }
    return result
  }
}
