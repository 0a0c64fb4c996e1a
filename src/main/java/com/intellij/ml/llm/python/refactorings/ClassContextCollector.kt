/*
 * Turns a Python class into a prompt: a comment naming its file, then an outline of the class with
 * its name swapped for a placeholder. createContextPrompt works under a smart read action and has
 * clearClass strip a copy of the class, recursing into nested classes and filling each value from
 * makeEllipsisExpression.
 */
package com.intellij.ml.llm.python.refactorings

import com.intellij.openapi.application.smartReadAction
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.jetbrains.python.psi.PyClass
import com.jetbrains.python.psi.PyElementGenerator
import com.jetbrains.python.psi.PyExpression

object ClassContextCollector {
  suspend fun createContextPrompt(project: Project, clazz: PyClass, namePlaceholder: String): String {
    return smartReadAction(project) {
      // Stripping is done on a copy so the class in the project is left as it was.
      val clazzCopy = clazz.copy() as PyClass
      clearClass(clazzCopy)
      val moduleNameComment = "# module: ${clazz.containingFile.name}\n\n"
      // Every substring match is replaced, so with name Foo, FooBar also changes.
      moduleNameComment + clazzCopy.text.replace(clazz.name ?: "", namePlaceholder)
    }
  }

  // Reduces the class to its outline: attribute values become ellipses and method bodies are removed.
  private fun clearClass(clazzCopy: PyClass) {
    clazzCopy.instanceAttributes.forEach { it.findAssignedValue()?.replace(makeEllipsisExpression(clazzCopy.project)) }
    clazzCopy.classAttributes.forEach { it.findAssignedValue()?.replace(makeEllipsisExpression(clazzCopy.project)) }
    clazzCopy.methods.forEach { it.statementList.statements.forEach(PsiElement::delete) }
    clazzCopy.nestedClasses.forEach { clearClass(it) }
  }

  private fun makeEllipsisExpression(project: Project): PyExpression {
    val elementGenerator = PyElementGenerator.getInstance(project)
    return elementGenerator.createEllipsis()
  }
}
