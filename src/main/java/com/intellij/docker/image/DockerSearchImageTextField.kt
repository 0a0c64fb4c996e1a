/*
 * Provides a text field that autocompletes Docker image names from a search. For each completion
 * request, the provider searches on the typed prefix and adds every result as a lookup item with
 * its lookup text and icon. Items are ranked by result kind before the base ordering.
 */
package com.intellij.docker.image

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.docker.agent.image.search.DockerSearch
import com.intellij.docker.ui.utils.icon
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.ui.TextFieldWithAutoCompletion
import com.intellij.ui.TextFieldWithAutoCompletionListProvider

internal class DockerSearchImageTextField(project: Project) :
  TextFieldWithAutoCompletion<DockerSearch.Result>(project, DockerImageCompletionProvider(), true, null) {

  private class DockerImageCompletionProvider :
    TextFieldWithAutoCompletionListProvider<DockerSearch.Result>(null), DumbAware {

    override fun fillCompletionVariants(parameters: CompletionParameters, prefix: String, result: CompletionResultSet) {
      // This blocks the completion thread until the search finishes, while still honouring
      // cancellation of the completion.
      runBlockingCancellable {
        DockerImageSearchResultProvider.forEachSearchResult(prefix) {
          result.addElement(
            LookupElementBuilder.create(it.lookupText)
              .withIcon(it.icon)
          )
        }
      }
    }


    override fun getLookupString(item: DockerSearch.Result): String {
      return item.lookupText
    }

    override fun compare(item1: DockerSearch.Result, item2: DockerSearch.Result): Int {
      // Order by result kind first
      if (item1.kind != item2.kind) {
        return item1.kind.compareTo(item2.kind)
      }
      // Items of the same kind fall back to the base provider's ordering.
      return super.compare(item1, item2)
    }
  }
}
