// Stand-in for the host platform's PsiErrorElementUtil: whether a file's tree holds parse errors in a range.
package com.intellij.psi.util

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiErrorElement
import com.intellij.psi.PsiFile

fun PsiFile.hasErrorElementInRange(range: TextRange): Boolean =
  PsiTreeUtil.findChildrenOfType(this, PsiErrorElement::class.java).any { it.textRange.intersects(range) }
