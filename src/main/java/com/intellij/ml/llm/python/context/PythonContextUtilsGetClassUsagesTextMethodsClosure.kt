/*
 * Returns the held class's methods as a new list each time it is invoked.
 */
package com.intellij.ml.llm.python.context

import com.jetbrains.python.psi.PyClass
import com.jetbrains.python.psi.PyFunction

internal class PythonContextUtilsGetClassUsagesTextMethodsClosure(private val clazz: PyClass) : () -> List<PyFunction> {
  override fun invoke(): List<PyFunction> = clazz.methods.toList()
}
