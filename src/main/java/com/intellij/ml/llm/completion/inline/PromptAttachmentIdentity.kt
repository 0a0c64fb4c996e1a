/*
 * Pairs a file pointer with a syntax-tree hash; isActual recomputes the hash from the resolved
 * file and compares them.
 */
package com.intellij.ml.llm.completion.inline

import com.intellij.model.Pointer
import com.intellij.psi.PsiFile
import com.intellij.psi.SyntaxTraverser

data class PromptAttachmentIdentity(val file: Pointer<PsiFile>, val hash: Int) {
  fun isActual(): Boolean {
    val traverser = SyntaxTraverser.psiTraverser(file.resolve())
    return this.hash == traverser.computeHash()
  }
}
