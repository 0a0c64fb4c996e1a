/*
 * Supplies Go-specific test generation. It picks a target: a function or method, or a file
 * containing any, as long as it is outside test sources. It then chooses a non-clashing
 * <name>_test.go path beside the source file and builds the LLM prompt with GoTestsPromptGenerator
 * under a read action. The element returned by getElementForTests is what the later calls receive,
 * and createLLMPrompt requires it to be a function or method declaration or a GoFile.
 */
package com.intellij.ml.llm.go.testGeneration

import com.goide.psi.GoFile
import com.goide.psi.GoFunctionOrMethodDeclaration
import com.intellij.ml.llm.core.LLMGenerateTestsSupport
import com.intellij.ml.llm.core.tokenizer.TokenizerAccessPointService
import com.intellij.openapi.application.readAction
import com.intellij.openapi.roots.TestSourcesFilter
import com.intellij.psi.PsiElement
import com.intellij.psi.util.parentOfType
import com.intellij.testIntegration.TestFinderHelper
import com.intellij.util.asSafely
import com.intellij.util.text.UniqueNameGenerator
import java.io.File
import java.nio.file.Path

class GoLLMGenerateTestsSupport : LLMGenerateTestsSupport {
    override val isBeta: Boolean
        get() = true

    override fun getElementForTests(elementAtCaret: PsiElement): PsiElement? {
        // Prefers the enclosing function or method, including the element itself. Otherwise the
        // element must be a GoFile with at least one function or method, or the result is null.
        val target = elementAtCaret.parentOfType<GoFunctionOrMethodDeclaration>(withSelf = true) ?: elementAtCaret.asSafely<GoFile>()?.takeIf {
            it.functions.isNotEmpty() || it.methods.isNotEmpty()
        } ?: return null

        val containingFile = elementAtCaret.containingFile ?: return null
        val virtualFile = containingFile.virtualFile ?: return null
        val project = elementAtCaret.project

        // Targets in test source roots, or recognised as tests themselves, yield null.
        if (!TestSourcesFilter.isTestSources(virtualFile, project) && !TestFinderHelper.isTest(target)) {
            return target
        }

        return null
    }

    override suspend fun getTestFilePath(elementForTests: PsiElement): Path {
        val file = readAction { getContainingFile(elementForTests).virtualFile }

        val testPath = readAction { file.parent.path }
        val sourceFileName = file.nameWithoutExtension

        // For a source file foo.go, the first candidate is foo_test.go in the same directory, and
        // it is used only when no such file exists on disk.
        val fileCandidate = File(testPath, sourceFileName.toTestFileName())
        if (!fileCandidate.exists()) {
            return fileCandidate.toPath()
        }

        // On a clash, UniqueNameGenerator varies the base name until the matching _test.go file is
        // absent.
        val suggestion = UniqueNameGenerator.generateUniqueName(sourceFileName) { !File(testPath, it.toTestFileName()).exists() }
        return File(testPath, suggestion.toTestFileName()).toPath()
    }

    fun String.toTestFileName(): String {
        return "${this}_test.go"
    }

    override suspend fun createLLMPrompt(elementForTests: PsiElement, testFilePath: Path): String {
        // Fails with IllegalArgumentException for any element other than the kinds
        // getElementForTests returns.
        require(elementForTests is GoFunctionOrMethodDeclaration || elementForTests is GoFile)
        val tokenizer = TokenizerAccessPointService.getInstance().getTokenizer()
        return readAction { GoTestsPromptGenerator.createPrompt(elementForTests, tokenizer)}
    }

}
