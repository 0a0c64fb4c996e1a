package com.intellij.swagger.core.inspections

import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.psi.PsiElementVisitor

/**
 * Offers to ignore a JSON or YAML file that is taken as part of a specification, and to stop
 * ignoring one the user ignored (see [SwFileVisitor]).
 */
class SwMaybeSpecificationInspection : LocalInspectionTool() {
  override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean): PsiElementVisitor = SwFileVisitor(holder)
}
