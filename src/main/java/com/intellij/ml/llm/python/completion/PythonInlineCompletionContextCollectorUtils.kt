/*
 * Extension helpers that merge a class's class and instance attributes, or a file's top-level
 * attributes, functions and classes, into one list sorted by start offset, which gives source
 * order.
 */
package com.intellij.ml.llm.python.completion

import com.intellij.refactoring.suggested.startOffset
import com.jetbrains.python.psi.PyClass
import com.jetbrains.python.psi.PyElement
import com.jetbrains.python.psi.PyFile

fun PyClass.getAllAttributes(): List<PyElement> {
  val result: MutableList<PyElement> = mutableListOf()
  result.addAll(this.classAttributes)
  result.addAll(this.instanceAttributes)
  return result.sortedBy { it.startOffset }
}


fun PyFile.getAllTopLevelElements(): List<PyElement> {
  val result = mutableListOf<PyElement>()
  result.addAll(this.topLevelAttributes)
  result.addAll(this.topLevelFunctions)
  result.addAll(this.topLevelClasses)
  return result.sortedBy { it.startOffset }
}
