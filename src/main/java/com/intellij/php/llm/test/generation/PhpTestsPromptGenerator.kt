/*
 * Builds the text prompt asking an LLM to write tests for one PHP method. createPrompt gathers
 * descriptions of the method's containing class and related classes from PhpTestsContextProvider,
 * then appends a fixed guideline list. It may add a namespace rule, which getTestNamespace derives
 * from PHPUnit test roots using the directory of the target test file. getTestNamespace is marked
 * as needing a read lock, so createPrompt should run under one.
 */
package com.intellij.php.llm.test.generation

import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.PathUtil
import com.intellij.util.concurrency.annotations.RequiresReadLock
import com.jetbrains.php.lang.PhpLangUtil
import com.jetbrains.php.lang.psi.elements.Method
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.phpunit.codeGeneration.PhpNewTestDialog
import com.jetbrains.php.phpunit.codeGeneration.getSortedTestFolders
import com.jetbrains.php.roots.PhpDirectoryByPsrProvider
import java.nio.file.Path
import kotlin.io.path.nameWithoutExtension

/**
 * Generates LLM prompt based on provided [Method].
 */
object PhpTestsPromptGenerator {

  /**
   * Each guideline is prefixed with "- ", so the namespace line later appended as "\n- ..."
   * continues the same bullet list.
   */
  private val defaultGuideline: String = listOf(
    "Write a description of the class and the method being tested.",
    "Test file should be complete and compilable, without need for further actions.",
    "Ensure that each test focuses on a single use case to maintain clarity and readability.",
    "PHP test file MUST starts with php opening tag <?php",
  ).joinToString(separator = "\n") { "- $it" }

  /**
   * The test file name without its extension names the tests in the prompt, and its parent
   * directory drives the namespace lookup.
   */
  fun createPrompt(method: Method, testFilePath: Path): String {
    val relatedClasses = PhpTestsContextProvider
      .findRelatedClassesAndCleanUp(method)

    val relatedClassesDesc = relatedClasses.joinToString(
      separator = "\n\n",
      transform = PhpTestsContextProvider::createDescription,
    )

    val containingClassContext = PhpTestsContextProvider.prepareContainingClassContext(method)
    val mainClassDescription = PhpTestsContextProvider.createDescription(containingClassContext)

    val className = method.containingClass?.name
    val methodName = method.name

    // A null or empty namespace leaves the guideline without a namespace bullet; for example,
    // "Tests\Unit" adds "- Generated test class should be in namespace `Tests\Unit`".
    val targetNamespace = method.containingClass
      ?.let { getTestNamespace(it, testFilePath.parent.toString()) }
      ?.takeIf { it.isNotEmpty() }
      ?.let { "\n- Generated test class should be in namespace `$it`" }
      ?: ""

    return "\nWrite `${testFilePath.nameWithoutExtension}` tests for the `$methodName` method in the `$className` class.\n" +
           "\nGuideline:\n```\n" +
           "${defaultGuideline}$targetNamespace\n" +
           "```\n" +
           "$mainClassDescription\n" +
           "$relatedClassesDesc\n"
  }

  @RequiresReadLock
  private fun getTestNamespace(phpClass: PhpClass, testDirectoryPath: String): String? {
    // Any failed lookup below returns null, which only drops the namespace bullet and does not
    // fail the prompt.
    val testCreateInfo = findTestCreateInfo(phpClass) ?: return null
    // The target test directory may not exist yet, so the nearest existing ancestor stands in for
    // root lookups.
    val existedTestDirectory = findExistingParent(testDirectoryPath) ?: return null
    val project = phpClass.project
    val sourceDir = phpClass.containingFile.parent ?: return null
    // test roots with a package prefix come first
    val testRootFolder = getSortedTestFolders(project, testCreateInfo)
      .sortedBy { f -> f.packagePrefix.isEmpty() }
      .firstOrNull() ?: return null
    val folderPrefix = PhpDirectoryByPsrProvider.getFolderPrefix(testRootFolder)
    val sourceNamespace = PhpLangUtil.toName(phpClass.namespaceName)!!
    val namespace: String = testCreateInfo.getNamespaceWithoutPrefix(
      project, sourceNamespace, sourceNamespace, sourceDir.virtualFile
    )
    val namespaceWithTestPrefix = PhpNewTestDialog.getNamespaceWithTestPrefix(
      project, folderPrefix, sourceDir, namespace
    )
    // The source root comes from the existing ancestor, because a missing directory has no entry
    // in the file index.
    val testRoot = ProjectFileIndex.getInstance(project).getSourceRootForFile(existedTestDirectory) ?: return null
    return testCreateInfo.getTestNamespace(
      project, testRoot, namespaceWithTestPrefix, sourceNamespace, testDirectoryPath
    )
  }

  /**
   * Walks up one path level per call: if "/p/tests/Unit" is missing but "/p/tests" exists, it
   * returns "/p/tests"; once the path is empty it returns null.
   */
  private fun findExistingParent(path: String): VirtualFile? {
    if (StringUtil.isEmpty(path)) {
      return null
    }
    var file = LocalFileSystem.getInstance().findFileByPath(path)
    if (file == null) {
      val parentPath = PathUtil.getParentPath(path)
      file = findExistingParent(parentPath)
    }
    return file
  }

}
