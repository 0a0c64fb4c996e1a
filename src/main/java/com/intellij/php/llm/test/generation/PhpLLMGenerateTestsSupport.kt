/*
 * Supplies the PHP parts of LLM test generation: it picks the enclosing method as the target,
 * chooses a file path for the new test, and builds the prompt. The path comes from the first test
 * creation info that fits the class and the first directory a PSR-based provider suggests. When
 * any step yields nothing, a unique name under the project's tests folder is used instead, and
 * test names are kept unique against files already in the chosen directory.
 */
package com.intellij.php.llm.test.generation

import com.intellij.ml.llm.core.LLMGenerateTestsSupport
import com.intellij.openapi.application.readAction
import com.intellij.openapi.application.smartReadAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.text.UniqueNameGenerator
import com.jetbrains.php.lang.psi.PhpPsiUtil
import com.jetbrains.php.lang.psi.elements.Method
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.phpunit.codeGeneration.PhpNewTestIntention
import com.jetbrains.php.phpunit.codeGeneration.PhpTestDirectoryByPsrProvider
import com.jetbrains.php.testFramework.PhpTestCreateInfo
import java.nio.file.Path
import java.nio.file.Paths
import com.intellij.util.concurrency.annotations.RequiresReadLock
import com.jetbrains.php.phpunit.PhpUnitFrameworkType
import com.jetbrains.php.testFramework.PhpTestFrameworkSettingsManager

class PhpLLMGenerateTestsSupport : LLMGenerateTestsSupport {
  override fun getElementForTests(elementAtCaret: PsiElement): PsiElement? {
    val method: Method? = PhpPsiUtil.getParentOfClass(elementAtCaret, false, Method::class.java)
    // Returns the method itself, not its name, and only when the new-test action is available on
    // that name; otherwise null.
    return method?.nameIdentifier?.takeIf { PhpNewTestIntention.isNewTestActionAvailable(it) }?.let { method }
  }

  override suspend fun getTestFilePath(elementForTests: PsiElement): Path? = readAction {
    val project = elementForTests.getProject()
    val cls = PsiTreeUtil.getParentOfType<PhpClass>(elementForTests, PhpClass::class.java, false)
    val shortName = cls?.name
    // The fallback path is computed lazily so every early return can use it.
    val default by lazy { defaultPath(project, shortName) }
    if (cls != null && shortName != null) {
      val ns = cls.namespaceName
      // A class outside a real file, or one with no fitting test creation info, falls back to the
      // default path.
      val currentFile = elementForTests.containingFile?.virtualFile ?: return@readAction default
      val testInfo: PhpTestCreateInfo = findTestCreateInfo(cls)?: return@readAction default
      // The provider is given the found test info and the class namespace, and uses the source
      // file's own folder as its target directory; only its first suggestion is used.
      val provider = object : PhpTestDirectoryByPsrProvider(null) {
        override fun getTestCreateInfo(): PhpTestCreateInfo {
          return testInfo
        }

        override fun getClassNamespace(): String {
          return ns
        }

        override fun getTargetDirectory(project: Project): VirtualFile? {
          return currentFile.parent
        }
      }
      val testDir = provider.suggestDirectories(project, ns, currentFile.parent, ns).firstOrNull() ?: return@readAction default
      return@readAction Paths.get("$testDir/${getUniqTestName(testInfo, shortName, testDir)}.php")
    }
    return@readAction default
  }

  internal fun getUniqTestName(testInfo: PhpTestCreateInfo, shortName: String, testDir: String): String {
    // A missing directory gives an empty list, so the first candidate name is accepted.
    val children = LocalFileSystem.getInstance().findFileByPath(testDir)?.children?.map { it.name } ?: listOf()
    // Candidates derived from shortName are tried until the default test name built from one, plus
    // .php, matches no existing file.
    return testInfo.getDefaultTestName(
      UniqueNameGenerator.generateUniqueName(shortName) { !children.contains("${testInfo.getDefaultTestName(it)}.php") })
  }

  internal fun defaultPath(project: Project, shortName: String?): Path {
    // Throws if no project directory can be guessed.
    val projectDir = ProjectUtil.guessProjectDir(project)!!
    // Uses "My" when the class has no name; the uniqueness check reads the tests folder's
    // children.
    return Paths.get(projectDir.path + "/tests/" + UniqueNameGenerator.generateUniqueName(shortName ?: "My", "", "Test.php",
                                                                                           projectDir.findChild("tests")?.children?.mapNotNull { it.name } ?: listOf()))
  }

  override suspend fun createLLMPrompt(elementForTests: PsiElement, testFilePath: Path): String {
    // Any other element type throws IllegalArgumentException.
    require(elementForTests is Method)
    // The project is read under a read action, then the prompt is built in a smart read action,
    // which waits until indexes are ready.
    return readAction { elementForTests.getProject() }.let {
      smartReadAction(it) {
        PhpTestsPromptGenerator.createPrompt(elementForTests, testFilePath)
      }
    }
  }
}

/**
 * Keeps the project's configurations that apply to the class's file, gathers their frameworks'
 * test creation infos, uses PHPUnit's when that list is empty, and returns the first that can
 * create a test for the class.
 */
@RequiresReadLock
fun findTestCreateInfo(phpClass: PhpClass): PhpTestCreateInfo? {
  val configManager = PhpTestFrameworkSettingsManager.getInstance(phpClass.project)
  // the configuration list is filtered in place by location
  val configs = configManager.allConfigurations.apply {
    PhpTestFrameworkSettingsManager.filterConfigsByLocation(
      phpClass.project,
      this,
      phpClass.containingFile.virtualFile,
    )
  }

  val testCreateInfos = configs.flatMap { it.frameworkType.descriptor.testCreateInfos }.ifEmpty {
    PhpUnitFrameworkType.getInstance().descriptor.testCreateInfos
  }

  return testCreateInfos.firstOrNull {
    it.canCreateTestFor(phpClass)
  }
}
