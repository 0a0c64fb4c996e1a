/*
 * Supplies the class's name when invoked, or an empty string if it has none.
 */
package com.intellij.ml.llm.python.refactorings

import com.jetbrains.python.psi.PyClass

internal class ClassOriginalName(private val clazz: PyClass) : () -> String {
  override fun invoke(): String {
    return clazz.name ?: ""
  }
}
