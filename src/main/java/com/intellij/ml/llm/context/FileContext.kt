/*
 * Renders a file as prompt text: its path, package line and imports in full, then each class as an
 * outline without method bodies, and each top-level function by its first line.
 */
package com.intellij.ml.llm.context

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

/**
 * A file with its package, imports and top-level classes and functions.
 */
data class FileContext(
  val psiFile: PsiFile,
  val fileName: String,
  val filePath: String,
  val packageStatement: String? = null,
  val imports: List<PsiElement>,
  val containingPsiClasses: List<PsiElement>,
  val containingPsiFunctions: List<PsiElement>,
) : LLMQueryContext {
  override fun toQuery(): String = buildString {
    append("File ").append(filePath).append("\n")
    packageStatement?.let { append(it).append("\n") }
    imports.forEach { append(it.text).append("\n") }
    // A class that no builder understands adds nothing.
    containingPsiClasses.forEach { append(ClassContextProvider(false).from(it).toQuery()) }
    containingPsiFunctions.forEach { append(it.text.trim().lineSequence().first()).append("\n") }
  }
}
