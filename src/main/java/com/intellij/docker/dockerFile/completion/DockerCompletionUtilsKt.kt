/*
 * Helpers for Dockerfile completion: one walks back along the current line to find the previous
 * non-whitespace leaf, and the other offers stage names declared by earlier FROM commands as
 * lookups with an alias icon.
 */
package com.intellij.docker.dockerFile.completion

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.docker.dockerFile.parser.psi.DockerFileFromCommand
import com.intellij.docker.dockerFile.utils.findRoot
import com.intellij.icons.AllIcons
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.refactoring.suggested.startOffset

internal fun prevVisibleLeafAtTheSameLine(psi: PsiElement): PsiElement? {
  var curLeaf: PsiElement? = psi
  do {
    // Each step moves to the preceding leaf, and any leaf that is not whitespace, including a
    // comment, is returned at once.
    curLeaf = PsiTreeUtil.prevLeaf(curLeaf!!)

    if (curLeaf is PsiWhiteSpace) {
      // a line break ends the current line
      if (curLeaf?.text?.contains("\n") == true) {
        return null
      }
      else {
        continue
      }
    }
    else {
      return curLeaf
    }
  }
  while (true)
}

internal fun CompletionResultSet.addPrevDefinedNamedStages(cur: PsiElement) {
  val isCalledFromFromCommand = PsiTreeUtil.findFirstParent(cur) { it is DockerFileFromCommand } != null
  val file = cur.findRoot()
  val list = file?.children?.filterIsInstance<DockerFileFromCommand>()?.toMutableList()
  // Outside a FROM command, the file's last FROM command is dropped from the candidates.
  if (!isCalledFromFromCommand && list != null) list.removeLastOrNull()
  // Only stages declared in FROM commands that start before the element are offered.
  list?.filter { it.fromStageDeclaration != null && it.startOffset < cur.startOffset }?.forEach {
    addElement(LookupElementBuilder.create(it.fromStageDeclaration!!.declaredName.text).withIcon(AllIcons.Nodes.Alias))
  }
}
