/*
 * Supplies Java test generation: it picks the method to test, chooses a free path for its new test
 * file, and builds the prompt. getTestFilePath prefers a directory in the suggested test module
 * and otherwise uses the source file's own directory. PSI reads run in read actions, and directory
 * selection runs on the EDT.
 */
package com.intellij.ml.llm.java.generate.test

import com.intellij.ml.llm.core.LLMGenerateTestsSupport
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.readAction
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiJavaFile
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiModifier
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.testIntegration.createTest.CreateTestAction
import com.intellij.testIntegration.createTest.CreateTestUtils
import java.io.File
import java.nio.file.Path
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class JavaLLMGenerateTestSupport : LLMGenerateTestsSupport {
  /**
   * Returns the innermost method around the caret, or null when the caret is outside any method or
   * that method is private.
   */
  override fun getElementForTests(elementAtCaret: PsiElement): PsiElement? {
    val methodToGenerateTestFor = PsiTreeUtil.getParentOfType(elementAtCaret, PsiMethod::class.java) ?: return null

    return if (methodToGenerateTestFor.hasModifierProperty(PsiModifier.PRIVATE)) {
      null
    }
    else methodToGenerateTestFor
  }

  override suspend fun getTestFilePath(elementForTests: PsiElement): Path? {
    val suggestTestDirectory = suggestTestDirectory(elementForTests)
    // A null suggestion, such as when no module is found, falls back to the source file's
    // directory.
    val testPath = (suggestTestDirectory ?: elementForTests.containingFile.containingDirectory).virtualFile.path

    // Keeps the text before the first dot, so "Foo.java" gives "Foo".
    val rootName = elementForTests.containingFile.name.substringBefore('.')
    // Standard suffixes first, then "2Test", "3Test", ... until a free file name is found
    val testPossibleSuffixes = sequenceOf("Test", "UnitTest", "Tests") +
                               generateSequence(1) { it + 1 }.map { "${it}Test" }

    // Picks the first candidate not on disk: FooTest.java if free, else FooUnitTest.java,
    // FooTests.java, Foo1Test.java and so on. The endless sequence keeps first from running out.
    val llmTestFilePath = testPossibleSuffixes
      .map { rootName + it }
      .map { File(testPath, "$it.java") }
      .first { file -> !file.exists() }
      .toPath()

    return llmTestFilePath
  }

  private suspend fun suggestTestDirectory(elementForTests: PsiElement): PsiDirectory? {
    val project: Project = elementForTests.project
    // Each PSI lookup runs in its own read action before the switch to the EDT.
    val module: Module = readAction { ModuleUtilCore.findModuleForPsiElement(elementForTests) } ?: return null
    val testModule: Module = readAction { CreateTestAction.suggestModuleForTests(project, module) }
    val packageName: String = readAction { (elementForTests.containingFile as? PsiJavaFile)?.packageName ?: "" }
    return withContext(Dispatchers.EDT) {
      CreateTestUtils.selectTargetDirectory(packageName, project, testModule)
    }
  }

  override suspend fun createLLMPrompt(elementForTests: PsiElement, testFilePath: Path): String {
    // Throws IllegalArgumentException unless given a method, which is the only kind of element
    // getElementForTests returns.
    require(elementForTests is PsiMethod)
    return readAction { JavaTestsPromptGenerator.createPrompt(elementForTests, testFilePath) }
  }
}
