package com.intellij.ml.llm.java.actions

import com.intellij.lang.java.JavaLanguage
import com.intellij.ml.llm.LLMBundle
import com.intellij.openapi.application.ReadAction
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiNamedElement
import com.intellij.psi.util.PsiTreeUtil

class RunRenameMethodBenchmarkAction : RunRenameBenchmarkAction() {
  override fun getName() = LLMBundle.message("action.RunRenameMethodBenchmarkAction.task.name")

  override fun findTargetElement(psiFile: PsiFile, context: String): PsiNamedElement? {
    val code = psiFile.text
    val contextStartIdx = code.indexOf(context)

    // Asking the Java language view explicitly takes the leaf from the Java tree even when the
    // file has other language views.
    val methodElement = psiFile.viewProvider.findElementAt(contextStartIdx, JavaLanguage.INSTANCE)
    return ReadAction.compute<PsiMethod, RuntimeException> {
      // A leaf inside a method of a local or anonymous class yields that inner method, not the
      // outer one.
      PsiTreeUtil.getParentOfType(methodElement, PsiMethod::class.java, false)
    }
  }
}
