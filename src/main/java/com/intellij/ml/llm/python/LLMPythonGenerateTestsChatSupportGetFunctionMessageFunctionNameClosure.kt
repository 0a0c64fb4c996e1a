/*
 * Returns the held function's name, or an empty string when it has none.
 */
package com.intellij.ml.llm.python

import com.jetbrains.python.psi.PyFunction

internal class LLMPythonGenerateTestsChatSupportGetFunctionMessageFunctionNameClosure(private val function: PyFunction) : () -> String {
  override fun invoke(): String = function.name ?: ""
}
