/*
 * Renders Python PSI as text for chat context: signatures with bodies stripped, bare class or
 * function headers, usage snippets, and code shifted to column zero. Signatures are built from PSI
 * copies whose bodies are deleted. Their text then passes through getElementTextZeroIndent,
 * blank-line removal and "pass" removal, and the result is wrapped as a Markdown snippet. The
 * usage functions are suspend: they search under indeterminateStep, touch PSI only inside
 * readAction, and fill index placeholders in a python fence through injectItems.
 * getContextForElement picks a small enclosing scope and prepends any missing class or function
 * header.
 */
package com.intellij.ml.llm.python.context

import com.intellij.ml.llm.core.chat.context.wrapCodeIntoMarkdownSnippet
import com.intellij.ml.llm.core.models.openai.FormattedString
import com.intellij.ml.llm.core.models.openai.injectItems
import com.intellij.openapi.application.readAction
import com.intellij.platform.util.progress.indeterminateStep
import com.intellij.psi.NavigatablePsiElement
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.python.codeInsight.dataflow.scope.ScopeUtil
import com.jetbrains.python.psi.PyClass
import com.jetbrains.python.psi.PyFile
import com.jetbrains.python.psi.PyFunction
import com.jetbrains.python.psi.PyIndentUtil.changeIndent
import com.jetbrains.python.psi.PyIndentUtil.getElementIndent
import com.jetbrains.python.psi.PyStatement
import com.jetbrains.python.psi.PyStatementList
import com.jetbrains.python.psi.PyTargetExpression

internal const val PYTHON_MAX_TEXT_LENGTH_TO_SEND = 4000

@Suppress("UnstableApiUsage")
object PythonContextUtils {
  /**
   * One nesting level, used when headers are put around code.
   */
  private val INDENT = " ".repeat(4)

  /**
   * At most the first 8 results are turned into snippets. Three snippets give three index
   * placeholders joined by blank lines inside one python fence, which injectItems then fills. With
   * no results the fence is empty.
   */
  suspend fun getFunctionUsagesText(function: PyFunction): FormattedString {
    val project = readAction(PythonContextUtilsGetFunctionUsagesTextProjectClosure(function))
    val scope = GlobalSearchScope.projectScope(project)
    return (indeterminateStep(action = PythonContextUtilsGetFunctionUsagesTextUsagesClosure(function, scope)))
      .take(8).map { readAction(PythonContextUtilsGetFunctionUsagesTextUsagesSnippetsClosure1x1(it)) }.let { usagesSnippets ->
      val usagesTextPlaceholder = usagesSnippets.indices.joinToString("\n\n", transform = FormattedString.indexPlaceholder)
      // trimIndent also drops the leading blank line, so the text starts with the fence.
      val sourceFileString = ("\n```python\n$usagesTextPlaceholder\n```").trimIndent()
      sourceFileString.injectItems(usagesSnippets)
    }
  }

  /**
   * Results from all methods are merged and shuffled before 15 are kept, so repeated calls can
   * pick different examples.
   */
  suspend fun getClassUsagesText(clazz: PyClass): FormattedString {
    val project = readAction(PythonContextUtilsGetClassUsagesTextProjectClosure(clazz))
    val scope = GlobalSearchScope.projectScope(project)
    val usagesSnippets = readAction(PythonContextUtilsGetClassUsagesTextMethodsClosure(clazz)).flatMap { method ->
      (indeterminateStep(action = PythonContextUtilsGetClassUsagesTextUsagesSnippetsClosure1x1(method, scope)))
    }.shuffled().take(15).map { readAction(PythonContextUtilsGetClassUsagesTextUsagesSnippetsClosure2x1(it)) }
    val usagesTextPlaceholder = usagesSnippets.indices.joinToString("\n\n", transform = FormattedString.indexPlaceholder)
    val sourceFileString = ("\n```python\n$usagesTextPlaceholder\n```").trimIndent()
    return sourceFileString.injectItems(usagesSnippets)
  }

  /**
   * Only top-level members are listed. Attributes keep their raw text, and functions and classes
   * get signature snippets, each paired with its element.
   */
  fun getFileSignatures(file: PyFile) = file.run {
    FileSignatures(
      attributes = topLevelAttributes.map { it to it.text },
      functions = topLevelFunctions.map { it to getFunctionSignatureMarkdownSnippet(it) },
      classes = topLevelClasses.map { it to getClassSignatureMarkdownSnippet(it) })
  }

  /**
   * The element's text starts at the keyword, without its leading whitespace. Prefixing the
   * element's own indent lets changeIndent dedent every line by the same amount. Blank lines and
   * lines that are exactly "pass" are then dropped.
   */
  fun getClassSignatureText(clazz: PyClass): String {
    val firstIndent = getElementIndent(clazz)
    val classSignature = getClassSignature(clazz)
    return removeLinesWithPass(removeLinesWithOnlySpaces(getElementTextZeroIndent(classSignature, firstIndent)))
  }

  fun getFunctionSignatureText(function: PyFunction): String {
    val firstIndent = getElementIndent(function)
    val functionSignature = getFunctionSignature(function)
    return removeLinesWithPass(removeLinesWithOnlySpaces(getElementTextZeroIndent(functionSignature, firstIndent)))
  }

  fun getClassSignatureMarkdownSnippet(clazz: PyClass) =
    wrapCodeIntoMarkdownSnippet(clazz.language.displayName, getClassSignatureText(clazz))

  fun getFunctionSignatureMarkdownSnippet(function: PyFunction) =
    wrapCodeIntoMarkdownSnippet(function.language.displayName, getFunctionSignatureText(function))

  data class FileSignatures(val attributes: List<Pair<PyTargetExpression, String>>,
                            val functions: List<Pair<PyFunction, String>>,
                            val classes: List<Pair<PyClass, String>>)

  /**
   * The indent is whatever precedes the element's text on the first context line containing it. If
   * no line contains it, the indent is empty.
   */
  @Suppress("unused")
  fun getContextForElement(
    element: PsiElement,
    scopeText: String? = null,
    scopeLines: Int = 100,
    scopeSymbols: Int = 2000
  ): ContextInfo {
    val resScopeText = scopeText ?: getScopeContextForElement(element, scopeLines, scopeSymbols)

    val context =
      getContainingFunctionAndClassContextForElement(element, resScopeText)
    val indent: String = context.lines().firstOrNull { it.contains(element.text) }?.substringBefore(element.text)
      ?: element.text.substringBefore(element.text)

    return ContextInfo(context, indent)
  }

  @Suppress("unused")
  data class ContextInfo(val context: String, val indent: String)


  /**
   * It tries the smallest sufficient scope in order: the scope owner, or the file if there is
   * none, then the enclosing statement list, then the enclosing statement, then the bare element
   * text. For example, with 100 lines allowed, a 40-line function is returned whole, while in a
   * 300-line function only a 20-line block is returned.
   */
  private fun getScopeContextForElement(
    element: PsiElement,
    linesThreshold: Int = 15,
    symbolsThreshold: Int = 2000
  ): String {
    val scopeOwner = (ScopeUtil.getScopeOwner(element) ?: element.containingFile) as NavigatablePsiElement?

    if (scopeOwner != null && scopeOwner.text.lines().size <= linesThreshold &&
      scopeOwner.text.length <= symbolsThreshold
    ) {
      return getElementTextZeroIndent(scopeOwner)
    }

    val statementList = PsiTreeUtil.getParentOfType(element, PyStatementList::class.java)
    if (statementList != null && statementList.text.lines().size <= linesThreshold &&
      statementList.text.length <= symbolsThreshold
    ) {
      return getElementTextZeroIndent(statementList)
    }

    val statement = PsiTreeUtil.getParentOfType(element, PyStatement::class.java) ?: return element.text
    return getElementTextZeroIndent(statement)
  }

  /**
   * The function is a strict parent. The class is that function's containing class, or the element
   * itself when it is a class. A header already in the text is never added again.
   */
  private fun getContainingFunctionAndClassContextForElement(element: PsiElement, selectedText: String): String {
    val selectedTextOrElementText = changeIndent(selectedText, false, "")

    val function = PsiTreeUtil.getParentOfType(element, PyFunction::class.java, true)
    val functionHeader = function?.let { getFunctionHeader(it) }

    val clazz = function?.containingClass ?: element as? PyClass
    val classHeader: String? = clazz?.let { getClassHeader(it) }

    // Every existing header is already part of the text, so nothing has to be added
    if ((classHeader == null || selectedTextOrElementText.contains(classHeader)) &&
      (functionHeader == null || selectedTextOrElementText.contains(functionHeader))) {
      return selectedTextOrElementText
    }
    // At least one existing header is missing here. If the class header is absent or already
    // present, only the function header is added. Otherwise both are added, with the function
    // indented 4 spaces and the code 8. The else branch adds only the missing class header.
    if (classHeader == null || (functionHeader != null && !selectedTextOrElementText.contains(functionHeader))) {
      if (functionHeader != null && (classHeader == null || selectedTextOrElementText.contains(classHeader))) {
        // include header of function
        return encloseCodeWithHeader(functionHeader, selectedTextOrElementText)
      } else {
        if (classHeader == null || functionHeader == null) return selectedTextOrElementText

        // include headers of both class and function
        return encloseCodeWithHeaders(classHeader, functionHeader, selectedTextOrElementText)
      }
    } else {
      // include header of class
      return encloseCodeWithHeader(classHeader, selectedTextOrElementText)
    }
  }

  /**
   * trimIndent removes the first empty line and the trailing line of spaces.
   */
  private fun encloseCodeWithHeader(header: String, code: String): String {
    return ("\n$header\n${changeIndent(code, false, INDENT)}\n    ").trimIndent()
  }

  private fun encloseCodeWithHeaders(classHeader: String, functionHeader: String, code: String): String {
    return ("\n$classHeader\n${changeIndent(functionHeader, false, INDENT)}\n${changeIndent(code, false, INDENT + INDENT)}\n    ").trimIndent()
  }

  /**
   * A non-Python file yields an empty string. From-imports are de-duplicated by their text, and
   * import targets are passed through two mappings, each followed by de-duplication.
   */
  private fun getImportsInFile(file: PsiFile): String {
    if (file !is PyFile) return ""
    val fromImports1 = file.fromImports.map { it.text }.distinct().joinToString("\n")
    val imports1 = file.importTargets.asSequence()
      .map(PythonContextUtilsGetImportsInFileImportsClosure).distinct()
      .map(PythonContextUtilsGetImportsInFileImportsClosure2).distinct().joinToString("\n")

    return ("$imports1\n$fromImports1      \n    ").trimIndent()
  }

  /**
   * Deleting the copy's body leaves only the header text. If the copy is not a PyClass, a plain
   * "class Name:" line is used instead.
   */
  private fun getClassHeader(clazz: PyClass): String {
    val firstIndent = getElementIndent(clazz)
    val classCopy = clazz.copy() as? PyClass ?: return "class ${clazz.name}:\n"
    classCopy.statementList.delete()
    return removeLinesWithOnlySpaces(getElementTextZeroIndent(classCopy, firstIndent))
  }

  /**
   * Methods are stripped in place because they belong to the copy. Class-level statements other
   * than methods keep their text.
   */
  private fun getClassSignature(clazz: PyClass): PyClass = clazz.copy().also {
    it as PyClass
    it.methods.forEach { method -> getFunctionSignature(method, true) }
  } as PyClass

  /**
   * Only the statements are deleted, so the statement list itself stays in the function.
   */
  private fun getFunctionSignature(function: PyFunction, inplace: Boolean = false): PyFunction {
    val functionCopy = if (inplace) function else function.copy() as PyFunction
    functionCopy.statementList.statements.forEach { it.delete() }
    return functionCopy
  }

  private fun getFunctionHeader(function: PyFunction): String {
    val firstIndent = getElementIndent(function)
    val functionCopy = function.copy() as? PyFunction ?: return "def ${function.name}():\n"
    functionCopy.statementList.delete()
    return removeLinesWithOnlySpaces(getElementTextZeroIndent(functionCopy, firstIndent))
  }

  /**
   * Lines that are empty or hold only whitespace are removed.
   */
  private fun removeLinesWithOnlySpaces(text: String): String {
    return text.split("\n").filterNot { it.trim().isEmpty() }.joinToString("\n")
  }

  private fun removeLinesWithPass(text: String): String {
    return text.split("\n").filterNot { it.trim() == "pass" }.joinToString("\n")
  }

  private fun getElementTextZeroIndent(element: PsiElement, firstIndent: String? = null): String =
    changeIndent((firstIndent ?: getElementIndent(element)) + element.text, false, "")
}
