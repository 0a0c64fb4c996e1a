/*
 * Exposes the annotator as an inspection: the visitor runs the batch annotator instance through
 * ExternalAnnotatorInspectionVisitor and reports into the problems holder. As a paired tool, its
 * batch short name is simply its own short name.
 */
package com.intellij.javascript.nodejs.packageJson.codeInsight.updateDependencyToLatestVersion

import com.intellij.codeInspection.ExternalAnnotatorInspectionVisitor
import com.intellij.codeInspection.LocalInspectionToolSession
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.codeInspection.ex.PairedUnfairLocalInspectionTool
import com.intellij.lang.javascript.inspections.JSInspection
import com.intellij.psi.PsiElementVisitor

class UpdateDependencyToLatestVersionInspection : JSInspection(), PairedUnfairLocalInspectionTool {
  override fun createVisitor(holder: ProblemsHolder, session: LocalInspectionToolSession): PsiElementVisitor {
    return ExternalAnnotatorInspectionVisitor(holder,
                                              UpdateDependencyToLatestVersionExternalAnnotator.INSTANCE_FOR_BATCH_INSPECTION,
                                              myOnTheFly)
  }

  override fun getInspectionForBatchShortName(): String = shortName
}
