/*
 * Decides which JavaScript or TypeScript element at the caret can have tests generated, picks a
 * directory and an unused file path for the test, and builds the prompt for the language model.
 * getElementForTests climbs from the caret to the nearest function, var statement or class and
 * keeps it only if it is an exported class, an exported top-level function, or a public method of
 * an exported class. getTestFilePath first asks suggestTestDirectory for a directory, then fetches
 * the containing file, extension and element name in separate read actions, and
 * generateUniqueTestFile adds a counter until no file of that name exists. The exported check
 * accepts ES6 export flags, CommonJS module.exports, or an export specifier alias in the same
 * file.
 */
package com.intellij.ml.llm.javascript.generate.test

import com.intellij.lang.ecmascript6.psi.ES6ExportDeclaration
import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment
import com.intellij.lang.javascript.frameworks.commonjs.CommonJSUtil
import com.intellij.lang.javascript.psi.JSElement
import com.intellij.lang.javascript.psi.JSElementBase
import com.intellij.lang.javascript.psi.JSEmbeddedContent
import com.intellij.lang.javascript.psi.JSFile
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.JSPsiElementBase
import com.intellij.lang.javascript.psi.JSVarStatement
import com.intellij.lang.javascript.psi.JSVariable
import com.intellij.lang.javascript.psi.ecma6.TypeScriptCompileTimeType
import com.intellij.lang.javascript.psi.ecmal4.JSClass
import com.intellij.ml.llm.core.LLMGenerateTestsSupport
import com.intellij.ml.llm.javascript.completion.isPrivateMember
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.readAction
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.parents
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.nio.file.Path

class JSLLMGenerateTestSupport : LLMGenerateTestsSupport {
  /**
   * Matches names that are "test", optionally pluralised or wrapped in underscores, such as
   * "tests", "__tests__" or "test_".
   */
  private val testDirRegexp = Regex("""_*(test)s?_*""")

  override fun getElementForTests(elementAtCaret: PsiElement): PsiElement? {
    // The search includes elementAtCaret itself, and a function is preferred over an enclosing var
    // statement or class, so a caret inside a method yields the method rather than its class.
    val element: JSElement = PsiTreeUtil.getParentOfType(elementAtCaret, JSFunction::class.java, false)
                             ?: PsiTreeUtil.getParentOfType(elementAtCaret, JSVarStatement::class.java, false)
                             ?: PsiTreeUtil.getParentOfType(elementAtCaret, JSClass::class.java, false)
                             ?: return null

    // The method check runs before the class check because a method of an exported class would
    // otherwise fall through to the class test and be rejected.
    return when {
      isExportedClassPublicMethod(element) -> element
      isExportedFileFunction(element) -> element
      isExportedClass(element) -> element 
      else -> null
    }
  }
  
  override suspend fun getTestFilePath(elementForTests: PsiElement): Path {
    val testDirectory = suggestTestDirectory(elementForTests)

    val containingFile: PsiFile? = readAction(JSLLMGenerateTestSupportGetTestFilePathContainingFileClosure(elementForTests))

    val extension: String = readAction(JSLLMGenerateTestSupportGetTestFilePathExtensionClosure(elementForTests))
    val elementName: String? = readAction(JSLLMGenerateTestSupportGetTestFilePathElementNameClosure(elementForTests))

    // The !! throws if the read action found no containing file.
    return generateUniqueTestFile(elementName, containingFile!!, testDirectory, extension).toPath()
  }

  /**
   * The existence check only looks at the disk and creates nothing; for prefix "sum" and extension
   * "ts" it tries sum.test.ts, then sum1.test.ts, sum2.test.ts and so on, with the counter placed
   * before ".test".
   */
  private fun generateUniqueTestFile(elementName: String?, containingFile: PsiFile, testDirectory: PsiDirectory, extension: String): File {
    val testPath = testDirectory.virtualFile.path
    // Without an element name, the prefix is the file name up to its first dot, so "util.spec.ts"
    // gives "util".
    val prefix = elementName ?: containingFile.name.substringBefore('.')
    val suffix = "test"
    var nameCandidate = "$prefix.$suffix.$extension"
    var testFile = File(testPath, nameCandidate)
    var i = 1
    while (testFile.exists()) {
      nameCandidate = "$prefix$i.$suffix.$extension"
      i++
      testFile = File(testPath, nameCandidate)
    }
    return testFile
  }

  /**
   * Each lookup runs in its own read action and the first non-null result wins, falling back to
   * the element's own directory.
   */
  private suspend fun suggestTestDirectory(elementForTests: PsiElement): PsiDirectory {
    val project = elementForTests.project
    val elementDirectory = readAction(JSLLMGenerateTestSupportSuggestTestDirectoryElementDirectoryClosure(elementForTests))

    // Attempt to find suitable test directories
    val suggestedDirectory = readAction(JSLLMGenerateTestSupportSuggestTestDirectorySuggestedDirectoryClosure(this, elementDirectory))
      ?: readAction(JSLLMGenerateTestSupportSuggestTestDirectorySuggestedDirectoryClosure2(this, elementDirectory))
      ?: readAction(JSLLMGenerateTestSupportSuggestTestDirectorySuggestedDirectoryClosure3(this, project))
      ?: elementDirectory

    // finish on the EDT
    return withContext(Dispatchers.EDT, JSLLMGenerateTestSupportSuggestTestDirectoryClosure2(suggestedDirectory))!!
  }

  override suspend fun createLLMPrompt(elementForTests: PsiElement, testFilePath: Path): String =
    readAction(JSLLMGenerateTestSupportCreateLLMPromptClosure2(elementForTests, testFilePath))

  /**
   * A JSClass that is also a TypeScriptCompileTimeType is rejected even when it is exported.
   */
  private fun isExportedClass(element: PsiElement): Boolean = element is JSClass && element !is TypeScriptCompileTimeType && exported(element)

  // Non-private, non-constructor member function of an exported class
  private fun isExportedClassPublicMethod(element: PsiElement): Boolean {
    // strict = true stops a class element from counting as its own containing class.
    val jsClass = PsiTreeUtil.getParentOfType(element, JSClass::class.java, true) ?: return false
    if (!exported(jsClass)) return false
    // Walks up from the element, inclusive, to the direct child of the class, so a function nested
    // inside a method is judged by that method.
    val classChildren = element.parents(true).firstOrNull { it.parent == jsClass } ?: return false
    if (classChildren.isPrivateMember()) return false
    return when (classChildren) {
      is JSFunction -> !classChildren.isConstructor
      is JSVarStatement -> classChildren.variables.firstOrNull()?.initializerOrStub is JSFunction
      else -> false
    }
  }

  /**
   * Accepts a top-level exported function or function-valued variable, a function used as a
   * top-level variable's initializer, or anything under an export default.
   */
  private fun isExportedFileFunction(element: PsiElement): Boolean {
    when (val elementParent = element.parent) {
      is JSFile, is JSEmbeddedContent -> {
        return if (element is JSVarStatement) {
          val variable = element.variables.firstOrNull() ?: return false
          variable.initializerOrStub is JSFunction && exported(variable)
        }
        else {
          element is JSFunction && exported(element)
        }
      }
      is JSVariable -> {
        // Unlike the first branch, this one requires the var statement to sit directly in a
        // JSFile, not in embedded content.
        val varStatement = elementParent.parent as? JSVarStatement
        return varStatement?.parent is JSFile && exported(elementParent)
      }
      is ES6ExportDefaultAssignment -> {
        // Anything directly under an export default assignment is accepted with no further check.
        return true
      }
      else -> return false
    }
  }

  /**
   * The regex must match the whole name and is case-sensitive, so "__tests__" and "test" match
   * while "Tests" and "testing" do not.
   */
  internal fun guessTestSubDirectory(directory: PsiDirectory?) =
    directory?.subdirectories?.firstOrNull { it.name.matches(testDirRegexp) }

  private fun exported(element: PsiElement): Boolean {
    if (element !is JSElementBase) return false
    if (element.isExported || element.isExportedWithDefault) return true
    if (element is JSPsiElementBase && CommonJSUtil.isExportedWithModuleExports(element)) return true
    val containingFile = element.containingFile
    // Only export declarations that are direct children of the file are scanned; a specifier such
    // as export { foo as bar } matches when its alias resolves to this element.
    val exportSpecifiers = PsiTreeUtil.getChildrenOfTypeAsList(containingFile, ES6ExportDeclaration::class.java).flatMap { it.exportSpecifiers.toList() }
    return exportSpecifiers.any { it.alias?.findAliasedElement() == element }
  }
}
