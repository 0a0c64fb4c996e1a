/*
 * Completes the image of a FROM command. The typed image text serves as the prefix, earlier named
 * stages are offered first, and image search results are then streamed into the list through
 * addDockerImage.
 */
package com.intellij.docker.dockerFile.completion

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.PlainPrefixMatcher
import com.intellij.docker.dockerFile.utils.findFromCommand
import com.intellij.docker.image.DockerImageSearchResultProvider
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.refactoring.suggested.startOffset
import com.intellij.util.ProcessingContext

internal class DockerImageCompletionProvider : CompletionProvider<CompletionParameters>() {
  override fun addCompletions(parameters: CompletionParameters, context: ProcessingContext, result: CompletionResultSet) {
    val cmd = findFromCommand(parameters.position)
    val fromCommand = cmd ?: return
    // Falls back to the result set's own prefix when the image text yields none.
    val prefix = fromCommand.computePrefix() ?: result.prefixMatcher.prefix
    val resultWithPrefix = result.withPrefixMatcher(PlainPrefixMatcher(prefix, false))
    resultWithPrefix.addPrevDefinedNamedStages(fromCommand)
    // Only this offset reaches the insert handler, which finds the FROM command again by it.
    val startOffset = fromCommand.startOffset
    // Blocks until the search finishes or completion is cancelled.
    runBlockingCancellable {
      DockerImageSearchResultProvider.forEachSearchResult(prefix) { item ->
        addDockerImage(resultWithPrefix, item, startOffset)
      }
    }
  }
}
