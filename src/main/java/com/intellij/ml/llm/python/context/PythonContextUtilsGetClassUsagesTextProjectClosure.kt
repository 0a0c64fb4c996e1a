/*
 * Returns the project the held Python class belongs to.
 */
package com.intellij.ml.llm.python.context

import com.intellij.openapi.project.Project
import com.jetbrains.python.psi.PyClass

internal class PythonContextUtilsGetClassUsagesTextProjectClosure(private val clazz: PyClass) : () -> Project {
  override fun invoke(): Project = clazz.project
}
