/*
 * Builds a chat prompt asking for Python unit tests for the code around the caret.
 * getElementForTests picks the target element: an injected fragment's whole file, else the nearest
 * enclosing function, else the nearest enclosing class, else the file. getMessageForElement then
 * dispatches on that element's type to a builder. Each builder reads PSI text inside read actions,
 * gathers usage text through PythonContextUtils, and fills placeholders in a fixed template. The
 * class builder shrinks long classes to signatures only.
 */
package com.intellij.ml.llm.python

import com.intellij.lang.injection.InjectedLanguageManager
import com.intellij.ml.llm.core.LLMGenerateTestsChatSupport
import com.intellij.ml.llm.core.models.openai.FormattedString
import com.intellij.ml.llm.core.models.openai.injectItem
import com.intellij.ml.llm.core.models.openai.injectItems
import com.intellij.ml.llm.core.promptlog.CodeSnippet
import com.intellij.ml.llm.core.promptlog.CodeSnippetFormatting
import com.intellij.ml.llm.python.context.PythonContextUtils
import com.intellij.openapi.application.readAction
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.python.psi.PyClass
import com.jetbrains.python.psi.PyFunction
import com.jetbrains.python.psi.PyIndentUtil

class LLMPythonGenerateTestsChatSupport : LLMGenerateTestsChatSupport {
  override fun getElementForTests(elementAtCaret: PsiElement): PsiElement? {
    val project = elementAtCaret.project
    val psiFile = elementAtCaret.containingFile
    // Injected fragments are checked first, so a caret inside one yields the whole fragment file
    // rather than a function around it.
    if (InjectedLanguageManager.getInstance(project).isInjectedFragment(psiFile)) {
      return psiFile
    }

    // With strict set to false, a caret element that is itself a PyFunction is returned as is. A
    // function nested in a method wins over the class that holds it.
    val function = PsiTreeUtil.getParentOfType(elementAtCaret, PyFunction::class.java, false)
    if (function != null) {
      return function
    }

    val clazz = PsiTreeUtil.getParentOfType(elementAtCaret, PyClass::class.java, false)
    if (clazz != null) {
      return clazz
    }

    return psiFile
  }

  override suspend fun getMessageForElement(element: PsiElement): FormattedString? {
    if (element is PyFunction) {
      return getFunctionMessage(element)
    }
    if (element is PyClass) {
      return getClassMessage(element)
    }
    if (element is PsiFile) {
      return getFileMessage(element)
    }
    // Reached only for an element that is not a function, class or file, which gets a generic
    // request with no code attached.
    return FormattedString("Generate some tests")
  }

  private suspend fun getFunctionMessage(function: PyFunction): FormattedString {
    // The name and the text are each read in their own read action, and usages are gathered
    // outside either of them.
    val functionName = readAction(LLMPythonGenerateTestsChatSupportGetFunctionMessageFunctionNameClosure(function))
    val functionText = readAction(LLMPythonGenerateTestsChatSupportGetFunctionMessageFunctionTextClosure(function))
    val usages = PythonContextUtils.getFunctionUsagesText(function)

    return "Generate python unit tests for the function {functionName}.\n<br><br>\nUsages of the {functionName}:\n{usages}\n\nImplementation of the {functionName}:\n{functionText}"
      .injectItem("{functionName}", functionName)
      .injectItem("{functionText}", functionText)
      .insert("{usages}", usages)
  }

  private suspend fun getClassMessage(clazz: PyClass): FormattedString {
    val classTextRaw = readAction {
      // normalize indentation to four spaces
      PyIndentUtil.changeIndent(clazz.text, true, " ".repeat(4))
    }
    val usages = PythonContextUtils.getClassUsagesText(clazz)
    // The threshold counts lines after reindenting: a class of 101 lines is summarized, while one
    // of 100 lines is sent whole.
    val classText = if (classTextRaw.lines().size > 100) {
      // a long class is replaced by its own signature and the signatures of its methods
      val methodsSignatures = readAction {
        // Each method signature is stripped of indentation, the signatures are joined with blank
        // lines, and the block is then indented four spaces so it sits under the class header.
        clazz.methods.toList().map { method -> getFunctionSignatureText(method) }
          .joinToString(separator = "\n\n") { PyIndentUtil.changeIndent(it, false, "") }
          .let { PyIndentUtil.changeIndent(it, false, " ".repeat(4)) }
      }
      readAction {
        """
${getClassSignatureText(clazz)}
$methodsSignatures
        """.trimIndent()
      }
    }
    else classTextRaw
    // A class with no name becomes an empty string.
    val className = readAction { clazz.name } ?: ""
    val codeSnippetClassName = CodeSnippet(className, clazz.containingFile.virtualFile.path, formatting = CodeSnippetFormatting.NONE)
    val codeSnippetClassText = CodeSnippet(classText, clazz.containingFile.virtualFile.path, "python", formatting = CodeSnippetFormatting.ADD_BACKTICKS_LANGUAGE)
    return "Generate python unit tests for the class {className}.\n<br><br>\nUsages of methods of the {className}:\n{usages}\n\nImplementation of the {className}:\n{classText}"
      .injectItem("{classText}", codeSnippetClassText)
      .injectItem("{className}", codeSnippetClassName)
      .insert("{usages}", usages)
  }

  internal fun getClassSignatureText(clazz: PyClass): String {
    // The body is deleted from a copy, so the PSI of the file in the editor is left untouched.
    val copyClass = clazz.copy()
    // If the copy is not a PyClass, the result is an empty string.
    return (copyClass as? PyClass)?.run {
      statementList.delete()
      text
    } ?: ""
  }

  internal fun getFunctionSignatureText(function: PyFunction): String {
    val copyFunction = function.copy()
    return (copyFunction as? PyFunction)?.run {
      statementList.delete()
      text
    } ?: ""
  }

  internal suspend fun getFileMessage(file: PsiFile): FormattedString {
    val fileName = readAction(LLMPythonGenerateTestsChatSupportGetFileMessageFileNameClosure(file))
    val codeSnippetFileName = CodeSnippet(fileName, file.virtualFile.path, formatting = CodeSnippetFormatting.NONE)
    // The whole file text is sent with no size limit; {0} and {1} are filled in order from the
    // list.
    val codeSnippetFileText = CodeSnippet(readAction { file.text }, file.virtualFile.path, "python", formatting = CodeSnippetFormatting.ADD_BACKTICKS_LANGUAGE)
    return "Generate python unit tests for the file {0}.\n<br><br>\nCode of the {0}:\n{1}".injectItems(listOf(codeSnippetFileName, codeSnippetFileText))
  }
}
