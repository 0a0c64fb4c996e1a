/*
 * Offers Dockerfile command keywords when the caret starts a line or follows ONBUILD, and offers
 * nothing inside comments.
 */
package com.intellij.docker.dockerFile.completion

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.docker.dockerFile.lexer.DockerTokenTypeSets
import com.intellij.docker.dockerFile.lexer.DockerTokenTypes
import com.intellij.psi.PsiComment
import com.intellij.util.ProcessingContext

internal class DockerKeywordCompletionProvider : CompletionProvider<CompletionParameters>() {
  override fun addCompletions(parameters: CompletionParameters, context: ProcessingContext, result: CompletionResultSet) {
    val insertedDummy = parameters.position

    if (insertedDummy is PsiComment) {
      return
    }

    // Null here means that only whitespace, or nothing, lies between the line start and the caret.
    val prevLeafAtTheSameLine = prevVisibleLeafAtTheSameLine(insertedDummy)

    // ONBUILD takes another command after it, so keywords are offered there too.
    if (prevLeafAtTheSameLine == null || prevLeafAtTheSameLine.node.elementType == DockerTokenTypes.ONBUILD) {
      addCommandKeywords(result)
    }
  }

  private fun addCommandKeywords(result: CompletionResultSet) {
    // Each element type in the COMMANDS set becomes one lookup.
    DockerTokenTypeSets.COMMANDS.types.forEach {
      result.addElement(LookupElementBuilder.create(it))
    }
  }
}
