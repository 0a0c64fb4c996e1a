package com.intellij.ml.llm.python

import com.jetbrains.python.psi.PyFunction
import com.jetbrains.python.psi.PyIndentUtil

internal class LLMPythonGenerateTestsChatSupportGetFunctionMessageFunctionTextClosure(private val function: PyFunction) : () -> String {
  /**
   * The function's text with its body lines re-indented by four spaces, like the class text.
   */
  override fun invoke(): String = PyIndentUtil.changeIndent(function.text, true, " ".repeat(4))
}
