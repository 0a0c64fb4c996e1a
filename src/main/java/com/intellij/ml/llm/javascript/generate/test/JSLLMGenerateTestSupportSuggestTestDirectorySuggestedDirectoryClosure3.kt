/*
 * Defers asking the support object to guess a test subdirectory, starting from the project's
 * guessed root directory.
 */
package com.intellij.ml.llm.javascript.generate.test

import com.intellij.openapi.project.Project
import com.intellij.openapi.project.guessProjectDir
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiManager

internal class JSLLMGenerateTestSupportSuggestTestDirectorySuggestedDirectoryClosure3(private val support: JSLLMGenerateTestSupport, private val project: Project): () -> PsiDirectory? {
  override fun invoke(): PsiDirectory? {
    // The guessed root VirtualFile is turned into a PsiDirectory; null is passed on when no root
    // is guessed or no directory matches it.
    return support.guessTestSubDirectory(project.guessProjectDir()?.let{ PsiManager.getInstance(project).findDirectory(it) })
  }
}
