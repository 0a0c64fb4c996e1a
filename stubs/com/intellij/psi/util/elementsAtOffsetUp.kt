// Stand-in for the host platform's elementsAtOffsetUp: the leaf at an offset of a file and its parents up to the file, each with the offset inside it.
package com.intellij.psi.util

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

fun elementsAtOffsetUp(file: PsiFile, offset: Int): Iterator<Pair<PsiElement, Int>> {
  val leaf = file.findElementAt(offset) ?: return emptyList<Pair<PsiElement, Int>>().iterator()
  return generateSequence(leaf) { if (it is PsiFile) null else it.parent }
    .map { it to offset - it.textRange.startOffset }
    .iterator()
}
