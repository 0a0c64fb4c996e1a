// Stand-in for the host platform's PSI offset extensions (startOffset, endOffset of an element's text range).
package com.intellij.refactoring.suggested

import com.intellij.psi.PsiElement

val PsiElement.startOffset: Int
  get() = textRange.startOffset

val PsiElement.endOffset: Int
  get() = textRange.endOffset
