/*
 * Collects file-level context from the direct PSI children of the file: include directives,
 * struct-like types and function declarations. Elements nested deeper, such as functions inside a
 * class, are not gathered here. The fourth value is always null.
 */
package com.intellij.ml.llm.cpp.contextBuilders

import com.intellij.ml.llm.context.FileContext
import com.intellij.ml.llm.context.filebuilder.FileContextBuilder
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.cidr.lang.psi.OCFunctionDeclaration
import com.jetbrains.cidr.lang.psi.OCIncludeDirective
import com.jetbrains.cidr.lang.psi.OCStructLike

class CLionFileContextBuilder : FileContextBuilder {
  override fun getFileContext(psiFile: PsiFile): FileContext {
    val fileName = psiFile.name
    val filePath = psiFile.virtualFile.path
    val imports = PsiTreeUtil.getChildrenOfTypeAsList(psiFile, OCIncludeDirective::class.java)
    val classes = PsiTreeUtil.getChildrenOfTypeAsList(psiFile, OCStructLike::class.java)
    val methods = PsiTreeUtil.getChildrenOfTypeAsList(psiFile, OCFunctionDeclaration::class.java)
    return FileContext(psiFile, fileName, filePath, null, imports, classes, methods)
  }
}
