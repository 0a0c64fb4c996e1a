package com.intellij.ml.llm.java.actions

import com.intellij.lang.java.JavaLanguage
import com.intellij.ml.llm.LLMBundle
import com.intellij.openapi.application.ReadAction
import com.intellij.psi.PsiField
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil

class RunRenameFieldBenchmarkAction : RunRenameBenchmarkAction() {
  override fun getName() = LLMBundle.message("action.RunRenameFieldBenchmarkAction.task.name")

  override fun findTargetElement(psiFile: PsiFile, context: String): PsiField? {
    val code = psiFile.text
    val contextStartIdx = code.indexOf(context)
    val element = psiFile.viewProvider.findElementAt(contextStartIdx, JavaLanguage.INSTANCE)
    return ReadAction.compute<PsiField, RuntimeException> {
      // Passing false lets the element itself match, and a leaf inside a field's initializer still
      // resolves to that field.
      PsiTreeUtil.getParentOfType(element, PsiField::class.java, false)
    }
  }
}
