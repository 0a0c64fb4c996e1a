package com.intellij.ml.llm.java.actions

import com.intellij.lang.java.JavaLanguage
import com.intellij.ml.llm.LLMBundle
import com.intellij.openapi.application.ReadAction
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiLocalVariable
import com.intellij.psi.util.PsiTreeUtil

class RunRenameVariableBenchmarkAction : RunRenameBenchmarkAction() {
  override fun getName() = LLMBundle.message("action.RunRenameVariableBenchmarkAction.task.name")

  override fun findTargetElement(psiFile: PsiFile, context: String): PsiLocalVariable? {
    val code = psiFile.text
    val contextStartIdx = code.indexOf(context)
    val element = psiFile.viewProvider.findElementAt(contextStartIdx, JavaLanguage.INSTANCE)
    return ReadAction.compute<PsiLocalVariable, RuntimeException> {
      // A context starting on a method parameter outside any local declaration yields null, since
      // parameters are not PsiLocalVariable.
      PsiTreeUtil.getParentOfType(element, PsiLocalVariable::class.java, false)
    }
  }
}
