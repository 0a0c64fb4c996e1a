package com.intellij.docker.dockerFile.utils

import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.psi.PsiElement

/**
 * Reports a problem at [element]. A problem whose fix changes an element already in the line
 * ([modifyExistingInlineElement]) is shown on that element; otherwise it is shown after the end of the line, where the
 * missing text would go.
 */
fun ProblemsHolder.addProblem(element: PsiElement,
                              message: String,
                              highlightType: ProblemHighlightType = ProblemHighlightType.GENERIC_ERROR_OR_WARNING,
                              fixes: Array<LocalQuickFix> = LocalQuickFix.EMPTY_ARRAY,
                              modifyExistingInlineElement: Boolean = false) {
  registerProblem(manager.createProblemDescriptor(element, message, fixes, highlightType, isOnTheFly, !modifyExistingInlineElement))
}
