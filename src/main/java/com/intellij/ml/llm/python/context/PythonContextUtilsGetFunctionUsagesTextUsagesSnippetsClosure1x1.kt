package com.intellij.ml.llm.python.context

import com.intellij.ml.llm.core.promptlog.CodeSnippet
import com.intellij.ml.llm.core.promptlog.CodeSnippetFormatting
import com.intellij.psi.PsiReference
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.python.psi.PyIndentUtil
import com.jetbrains.python.psi.PyStatement

internal class PythonContextUtilsGetFunctionUsagesTextUsagesSnippetsClosure1x1(private val reference: PsiReference) : () -> CodeSnippet {
  /**
   * The statement that holds the usage, without its indent; the snippets are joined inside one
   * python block, so they carry no backticks of their own.
   */
  override fun invoke(): CodeSnippet {
    val usage = reference.element
    val statement = PsiTreeUtil.getParentOfType(usage, PyStatement::class.java) ?: usage
    val text = PyIndentUtil.changeIndent(PyIndentUtil.getElementIndent(statement) + statement.text, false, "")
    return CodeSnippet(text, usage.containingFile.virtualFile?.path, "python", formatting = CodeSnippetFormatting.NONE)
  }
}
