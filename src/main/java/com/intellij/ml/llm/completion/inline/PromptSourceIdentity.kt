/*
 * Pairs a file pointer with hashes of text around an offset.
 */
package com.intellij.ml.llm.completion.inline

import com.intellij.model.Pointer
import com.intellij.psi.PsiFile

data class PromptSourceIdentity(
  val file: Pointer<PsiFile>,
  val preHash: Int,
  val postHash: Int,
  val indentHash: Int
)
