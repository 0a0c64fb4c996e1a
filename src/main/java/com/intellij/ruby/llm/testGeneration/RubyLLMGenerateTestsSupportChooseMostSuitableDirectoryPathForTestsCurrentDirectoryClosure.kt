package com.intellij.ruby.llm.testGeneration

import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile

/**
 * The directory of the file that holds the method under test.
 */
internal class RubyLLMGenerateTestsSupportChooseMostSuitableDirectoryPathForTestsCurrentDirectoryClosure(
    private val currentFile: PsiFile
) : () -> PsiDirectory {

    override fun invoke(): PsiDirectory {
        return currentFile.containingDirectory
    }

}
