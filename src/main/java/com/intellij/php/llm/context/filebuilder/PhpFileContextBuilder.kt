/*
 * Collects a PHP file's top-level structure into a FileContext: its name, path, the declarations
 * of its use lists, and its classes and functions. The lookups take only direct children of the
 * file, so elements nested deeper in the tree are not picked up here.
 */
package com.intellij.php.llm.context.filebuilder

import com.intellij.ml.llm.context.FileContext
import com.intellij.ml.llm.context.filebuilder.FileContextBuilder
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.elements.Function
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.lang.psi.elements.PhpUseList

class PhpFileContextBuilder : FileContextBuilder {
  override fun getFileContext(psiFile: PsiFile): FileContext? {
    // Without a virtual file there is no path, so no context is built.
    val virtualFile = psiFile.virtualFile ?: return null
    val fileName = psiFile.name
    val fileUrl = virtualFile.path
    // Each use list can hold several declarations, so they are flattened into one list.
    val imports = PsiTreeUtil.getChildrenOfTypeAsList(psiFile, PhpUseList::class.java)
      .flatMap { list -> list.declarations.toList() }
    val classes = PsiTreeUtil.getChildrenOfTypeAsList(psiFile, PhpClass::class.java)
    val functions = PsiTreeUtil.getChildrenOfTypeAsList(psiFile, Function::class.java)

    return FileContext(psiFile, fileName, fileUrl, null, imports, classes, functions)
  }
}
