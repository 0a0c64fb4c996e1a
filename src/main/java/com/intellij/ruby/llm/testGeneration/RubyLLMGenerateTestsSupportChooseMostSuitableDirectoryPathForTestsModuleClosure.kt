package com.intellij.ruby.llm.testGeneration

import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.psi.PsiDirectory

/**
 * The module of the source file's directory; null outside any module.
 */
internal class RubyLLMGenerateTestsSupportChooseMostSuitableDirectoryPathForTestsModuleClosure(
    private val currentDirectory: PsiDirectory
) : () -> Module? {

    override fun invoke(): Module? {
        return ModuleUtilCore.findModuleForPsiElement(currentDirectory)
    }

}
