/*
 * Builds a FileContext from a PSI file, or returns null when no context is produced.
 */
package com.intellij.ml.llm.context.filebuilder

import com.intellij.ml.llm.context.FileContext
import com.intellij.psi.PsiFile

interface FileContextBuilder {
  fun getFileContext(psiFile: PsiFile): FileContext?
}
