package com.intellij.ml.llm.javascript.generate.test

import com.intellij.openapi.project.Project
import com.intellij.openapi.project.guessProjectDir
import com.intellij.openapi.vfs.findPsiFile
import com.intellij.psi.PsiDirectory

internal class JSLLMGenerateTestSupportSuggestTestDirectorySuggestedDirectoryClosure3(private val support: JSLLMGenerateTestSupport, private val project: Project): () -> PsiDirectory? {
  override fun invoke(): PsiDirectory? {
    // Resolves the guessed project root to a PsiDirectory; a missing root or a non-directory
    // result becomes null before guessing.
    return support.guessTestSubDirectory(project.guessProjectDir()?.let{ it.findPsiFile(project) as? PsiDirectory })
  }
}
