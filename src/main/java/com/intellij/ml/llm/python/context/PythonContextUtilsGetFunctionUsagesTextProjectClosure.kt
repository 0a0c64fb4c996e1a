/*
 * Supplies the project that the given Python function belongs to, as a function value.
 */
package com.intellij.ml.llm.python.context

import com.intellij.openapi.project.Project
import com.jetbrains.python.psi.PyFunction

internal class PythonContextUtilsGetFunctionUsagesTextProjectClosure(private val function: PyFunction) : () -> Project {
  override fun invoke(): Project = function.project
}
