/*
 * Maps a PSI comment to its full text, including its comment markers.
 */
package com.intellij.ml.llm.go

import com.intellij.psi.PsiComment

internal object GoLLMDocumentationSupportUpdateDocDirectivesClosure2 : (PsiComment) -> CharSequence {
  override fun invoke(comment: PsiComment): CharSequence = comment.text
}
