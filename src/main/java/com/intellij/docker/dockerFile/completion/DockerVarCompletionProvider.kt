/*
 * Offers Dockerfile variable-name completion from the ENV and ARG commands that follow the last
 * FROM before the caret. addCompletions chooses an anchor element and a result set. For shell code
 * injected into a Dockerfile, the anchor is the injection host and the prefix loses a leading "$".
 * Otherwise the anchor is the caret element itself. addPrevDefinedEnvs compares the anchor's start
 * offset with the offsets of the root's children, then adds each declared name as a lookup
 * element.
 */
package com.intellij.docker.dockerFile.completion

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.docker.dockerFile.parser.psi.DockerFileArgCommand
import com.intellij.docker.dockerFile.parser.psi.DockerFileEnvCommand
import com.intellij.docker.dockerFile.parser.psi.DockerFileFromCommand
import com.intellij.docker.dockerFile.utils.findInjectionHost
import com.intellij.docker.dockerFile.utils.findRoot
import com.intellij.docker.dockerFile.utils.isInjectedToDockerFile
import com.intellij.docker.dockerFile.utils.isShellElement
import com.intellij.icons.AllIcons
import com.intellij.psi.PsiElement
import com.intellij.refactoring.suggested.startOffset
import com.intellij.util.ProcessingContext

class DockerVarCompletionProvider : CompletionProvider<CompletionParameters>() {
  override fun addCompletions(
      parameters: CompletionParameters,
      context: ProcessingContext,
      result: CompletionResultSet,
  ) {
    with(parameters.position) {
      if (isShellElement(this) &&
        this.isInjectedToDockerFile()
      ) { addPrevDefinedEnvs(result.normalizePrefix(), findInjectionHost(this)!!) }
      else addPrevDefinedEnvs(result, this)
    }
  }

  // Suggests ENV and ARG names declared after the last FROM that precedes the current position
  private fun addPrevDefinedEnvs(resultSet: CompletionResultSet, cur: PsiElement) {
    (cur.findRoot()?.children?.filter {
      // Only children starting strictly before the anchor are kept; a null root yields an empty
      // list, so nothing is suggested.
      it.startOffset < cur.startOffset
    } ?: emptyList())
      .run {
        (this.lastOrNull { it is DockerFileFromCommand } ?: return)
          .let {
            // With no preceding FROM the function returns early. For FROM a, ENV X=1, FROM b, ARG
            // Y, then the caret, only Y is offered.
            lastFrom ->
            filter {
              (it is DockerFileEnvCommand || it is DockerFileArgCommand) && it.startOffset > lastFrom.startOffset
            }
          }
      }
      .forEach {
        when (it) {
          is DockerFileEnvCommand -> {
            // The unstructured ENV form contributes at most one name, and only when it has a
            // declared name.
            it.envUnstructuredDeclaration?.declaredName?.text?.let {
              el ->
              resultSet.addElement(el.buildLookupElement())
            }
            // The regular ENV form may declare several names in one command, and each one is
            // added.
            it.envRegularDeclarationList.forEach {
              el ->
              val name = el.declaredName.text
              resultSet.addElement(name.buildLookupElement())
            }
          }
          is DockerFileArgCommand -> {
            // An ARG command contributes its single declared name, if present.
            it.argDeclaration?.declaredName?.text?.let {
              el ->
              resultSet.addElement(el.buildLookupElement())
            }
          }
        }
      }
  }

  // Drops a leading "$" so that variable names match inside injected shell code
  private fun CompletionResultSet.normalizePrefix() = withPrefixMatcher(prefixMatcher.prefix.removePrefix("\$"))

  /**
   * Every suggestion, from ENV or ARG, gets the same global-variable icon.
   */
  private fun String.buildLookupElement() = LookupElementBuilder.create(this).withIcon(AllIcons.Nodes.Gvariable)
}
