/*
 * Returns the held file's name each time it is invoked.
 */
package com.intellij.ml.llm.python

import com.intellij.psi.PsiFile

internal class LLMPythonGenerateTestsChatSupportGetFileMessageFileNameClosure(private val file: PsiFile) : () -> String {
  override fun invoke(): String = file.name
}
