/*
 * Builds a FileContext for a Java file from its direct PSI children: the file name and virtual
 * file path, the full text of the first package statement or null, every import statement and the
 * top-level classes. Nested classes are not listed because only direct children are read, and the
 * function list is always empty.
 */
package com.intellij.ml.llm.java.context

import com.intellij.ml.llm.context.FileContext
import com.intellij.ml.llm.context.filebuilder.FileContextBuilder
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiImportList
import com.intellij.psi.PsiPackageStatement
import com.intellij.psi.util.PsiTreeUtil

class JavaFileContextBuilder : FileContextBuilder {
  override fun getFileContext(psiFile: PsiFile): FileContext {
    val currentFilename = psiFile.name
    val currentFilePath = psiFile.virtualFile.path
    val currentPackage = PsiTreeUtil.getChildrenOfTypeAsList(psiFile, PsiPackageStatement::class.java)
      .firstOrNull()
      ?.text

    val completeFileImports = PsiTreeUtil.getChildrenOfTypeAsList(psiFile, PsiImportList::class.java)
      .flatMap { it.allImportStatements.toList() }

    val psiClasses = PsiTreeUtil.getChildrenOfTypeAsList(psiFile, PsiClass::class.java)

    return FileContext(
      psiFile = psiFile,
      fileName = currentFilename,
      filePath = currentFilePath,
      packageStatement = currentPackage,
      imports = completeFileImports,
      containingPsiClasses = psiClasses,
      containingPsiFunctions = listOf(),
    )
  }
}
