package com.intellij.ml.llm.intentions

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiNameIdentifierOwner
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.parentsOfType
import com.intellij.util.concurrency.annotations.RequiresReadLock

/**
 * The code that holds the selection (or the caret, for an empty range): the closest named declaration around both
 * ends of the range, or their common parent when no declaration holds them. Null when the range lies outside the file.
 */
@RequiresReadLock
fun calculateFrontendElementToExplain(project: Project, file: PsiFile, selectedRange: TextRange): PsiElement? {
  val start = file.findElementAt(selectedRange.startOffset) ?: return null
  val end = if (selectedRange.isEmpty) start else file.findElementAt(selectedRange.endOffset - 1) ?: start
  val commonParent = PsiTreeUtil.findCommonParent(start, end) ?: return null
  return commonParent.parentsOfType<PsiNameIdentifierOwner>(withSelf = true).firstOrNull() ?: commonParent
}
