/*
 * Builds image lookups for FROM commands and works out the prefix typed so far. On insertion, the
 * handler finds the FROM command again by its start offset and overwrites its whole image text,
 * spanning from the first to the last image node, with the chosen string.
 */
package com.intellij.docker.dockerFile.completion

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.docker.agent.image.search.DockerSearch
import com.intellij.docker.dockerFile.parser.psi.DockerFileFromCommand
import com.intellij.docker.dockerFile.utils.findImageNodes
import com.intellij.docker.dockerFile.utils.getText
import com.intellij.docker.ui.utils.icon
import com.intellij.openapi.util.TextRange
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.refactoring.suggested.endOffset
import com.intellij.refactoring.suggested.startOffset

/**
 * Marker that computePrefix cuts from the image text; trim leaves it without the trailing space.
 */
private val DUMMY_IDENTIFIER = "MAINTAINER ".trim()

private fun computeImageTextRange(cmd: DockerFileFromCommand?): TextRange? {
  val imageNodes = cmd?.findImageNodes() ?: emptyList()
  if (imageNodes.isEmpty()) return null
  val first = imageNodes.first()
  val last = imageNodes.last()
  val start = first.startOffset
  val end = last.endOffset
  return TextRange(start, end)
}

internal fun addDockerImage(resultSet: CompletionResultSet, result: DockerSearch.Result, fromCommandStartOffset: Int) {
  resultSet.addElement(
    LookupElementBuilder.create(result.lookupText)
      .withIcon(result.icon)
      .withInsertHandler { context, item ->
        val fromCommand =
          PsiTreeUtil.collectElements(context.file.node.psi) { it is DockerFileFromCommand && it.startOffset == fromCommandStartOffset }.first() as DockerFileFromCommand
        val range = computeImageTextRange(fromCommand)
        if (range != null) {
          // Text after the caret within the image is replaced as well, and nothing happens if the
          // command has no image nodes.
          context.document.replaceString(range.startOffset, range.endOffset, item.lookupString)
        }
      }
  )
}

internal fun DockerFileFromCommand?.computePrefix(): String? {
  // For the image text ubuntMAINTAINER:latest, replaceAfter keeps ubuntMAINTAINER and the suffix
  // removal gives ubunt; text without the marker comes back unchanged.
  return this?.findImageNodes()?.getText()?.replaceAfter(DUMMY_IDENTIFIER, "")?.removeDummyIdentifier()
}

private fun String.removeDummyIdentifier(): String {
  return this.removeSuffix(DUMMY_IDENTIFIER)
}
