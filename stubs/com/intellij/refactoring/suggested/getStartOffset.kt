// Stand-in for the host platform's getStartOffset extension: where an element's text starts.
package com.intellij.refactoring.suggested

import com.intellij.psi.PsiElement

fun PsiElement.getStartOffset(): Int = startOffset
