/*
 * Builds a FileContext from a Python file's name, path and direct children: the elements of
 * top-level import statements, and top-level classes and functions.
 */
package com.intellij.ml.llm.python.context

import com.intellij.ml.llm.context.FileContext
import com.intellij.ml.llm.context.filebuilder.FileContextBuilder
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.python.psi.PyClass
import com.jetbrains.python.psi.PyFunction
import com.jetbrains.python.psi.PyImportElement
import com.jetbrains.python.psi.PyImportStatementBase

class PythonFileContextBuilder : FileContextBuilder {
  override fun getFileContext(psiFile: PsiFile): FileContext {
    val fileName = psiFile.name
    val filePath = psiFile.virtualFile.path
    // Each import statement expands to its elements, so "import os, sys" gives two. Nested
    // imports, classes and functions are not children of the file and are left out.
    val imports: List<PyImportElement> =
      PsiTreeUtil.getChildrenOfTypeAsList(psiFile, PyImportStatementBase::class.java).flatMap { importStatement ->
        importStatement.importElements.toList()
      }
    val classes: List<PyClass> = PsiTreeUtil.getChildrenOfTypeAsList(psiFile, PyClass::class.java)
    val functions: List<PyFunction> = PsiTreeUtil.getChildrenOfTypeAsList(psiFile, PyFunction::class.java)
    return FileContext(psiFile, fileName, filePath, imports = imports, containingPsiClasses = classes, containingPsiFunctions = functions)
  }
}
