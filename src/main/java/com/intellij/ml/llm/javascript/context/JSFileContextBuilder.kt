/*
 * Builds a FileContext from a PSI file's name, path, ES6 imports and its top-level classes and
 * functions.
 */
package com.intellij.ml.llm.javascript.context

import com.intellij.lang.ecmascript6.psi.impl.ES6ImportPsiUtil
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.ecmal4.JSClass
import com.intellij.ml.llm.context.FileContext
import com.intellij.ml.llm.context.filebuilder.FileContextBuilder
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil

internal class JSFileContextBuilder : FileContextBuilder {
  override fun getFileContext(psiFile: PsiFile): FileContext? {
    // Without a virtual file there is no path, so null is returned.
    val file = psiFile.virtualFile ?: return null
    // Only direct children of the file count as classes and functions, so nested ones are left
    // out.
    return FileContext(
      psiFile,
      psiFile.name,
      file.path,
      imports = ES6ImportPsiUtil.getImportDeclarations(psiFile),
      containingPsiClasses = PsiTreeUtil.getChildrenOfTypeAsList(psiFile, JSClass::class.java),
      containingPsiFunctions = PsiTreeUtil.getChildrenOfTypeAsList(psiFile, JSFunction::class.java)
    )
  }
}
