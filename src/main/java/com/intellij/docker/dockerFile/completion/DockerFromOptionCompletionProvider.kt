package com.intellij.docker.dockerFile.completion

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.docker.dockerFile.parser.psi.DockerFileRegularOption
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.ProcessingContext

/**
 * Completes the value of the --from option of ADD and COPY with the names of the stages declared before it.
 */
internal class DockerFromOptionCompletionProvider : CompletionProvider<CompletionParameters>() {
  override fun addCompletions(parameters: CompletionParameters, context: ProcessingContext, result: CompletionResultSet) {
    val option = PsiTreeUtil.getParentOfType(parameters.position, DockerFileRegularOption::class.java) ?: return
    if (option.optionName?.text != "from") return
    result.addPrevDefinedNamedStages(parameters.position)
  }
}
