/*
 * Adds Docker image names to basic completion when the caret is on a Docker image reference. It
 * finds a reference and checks its type. It then blocks on the suspend search provider and adds
 * one lookup item with an icon per result.
 */
package com.intellij.docker.image

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.docker.ui.utils.icon
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.psi.impl.source.resolve.reference.PsiReferenceUtil

class DockerImageCompletionContributor : CompletionContributor() {

  override fun fillCompletionVariants(parameters: CompletionParameters,
                                      result: CompletionResultSet) {
    ProgressManager.checkCanceled()
    // Smart and other completion types get no image suggestions.
    if (parameters.completionType != CompletionType.BASIC) return
    // Uses the parent's reference first, then any reference the file has at the caret offset. With
    // neither, there is nothing to complete.
    val reference = parameters.position.parent.reference
                    ?: parameters.position.containingFile.findReferenceAt(parameters.offset)
                    ?: return
    // Continues only when that reference is, or contains, a DockerImagePsiReference.
    PsiReferenceUtil.findReferenceOfClass(reference, DockerImagePsiReference::class.java) ?: return

    // runBlockingCancellable lets a cancelled completion stop the suspend search.
    runBlockingCancellable {
      // The matcher prefix, which is the text typed so far, is the search query.
      DockerImageSearchResultProvider.forEachSearchResult(
        result.prefixMatcher
          .prefix
      ) { item ->
        result.addElement(
          LookupElementBuilder.create(item.lookupText)
          .withIcon(item.icon)
        )
      }
    }
  }
}
