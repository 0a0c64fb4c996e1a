/*
 * Finds the class that a rename-class benchmark targets. It takes the first place the context text
 * occurs in the file and climbs from the Java leaf element there to the nearest enclosing
 * PsiClass.
 */
package com.intellij.ml.llm.java.actions

import com.intellij.lang.java.JavaLanguage
import com.intellij.ml.llm.LLMBundle
import com.intellij.openapi.application.ReadAction
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiNamedElement
import com.intellij.psi.util.PsiTreeUtil

class RunRenameClassBenchmarkAction : RunRenameBenchmarkAction() {
  override fun getName() = LLMBundle.message("action.RunRenameClassBenchmarkAction.task.name")

  override fun findTargetElement(psiFile: PsiFile, context: String): PsiNamedElement? {
    val code = psiFile.text
    // Only the first occurrence counts, so a context that appears twice resolves through its
    // earliest match.
    val contextStartIdx = code.indexOf(context)
    val classElement = psiFile.viewProvider.findElementAt(contextStartIdx, JavaLanguage.INSTANCE)
    return ReadAction.compute<PsiClass, RuntimeException> {
      PsiTreeUtil.getParentOfType(classElement, PsiClass::class.java, false)
    }
  }
}
