/*
 * Maps a PSI element to a string for the named variable: the element's text passed to
 * ensureEndsWith with a semicolon, followed by what createContextForArguments builds from the
 * variable and element.
 */
package com.intellij.ml.llm.java.refactorings

import com.intellij.psi.PsiElement

private class ContextStringMapper(val variableToExplain: String) : (PsiElement) -> CharSequence {
  override fun invoke(it: PsiElement): CharSequence =
    VariableContextCollector.ensureEndsWith(it.text, ";") + VariableContextCollector.createContextForArguments(variableToExplain,
                                                                                                               it)
}
