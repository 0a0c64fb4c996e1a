/*
 * Rename processor for a path variable that works from a precomputed usage list instead of
 * searching. findUsages returns that list as is, and the usage view shows the non-null elements of
 * those usages. performRefactoring passes the confirmed usages, the declaration and the dialog's
 * new name to the handler's performRename.
 */
package com.intellij.swagger.core.refactoring.rename

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.refactoring.BaseRefactoringProcessor
import com.intellij.refactoring.rename.RenameDialog
import com.intellij.swagger.core.SwaggerBundle
import com.intellij.usageView.BaseUsageViewDescriptor
import com.intellij.usageView.UsageInfo
import com.intellij.usageView.UsageViewDescriptor

internal class SwYamlPathVariableRenameProcessor(
  private val project: Project,
  private val variableUsages: List<UsageInfo>,
  private val handler: SwYamlPathVariableRenameHandler,
  private val variableDeclaration: VariableDeclarationInfo,
  private val renameDialog: RenameDialog,
) : BaseRefactoringProcessor(project) {
  override fun createUsageViewDescriptor(usages: Array<out UsageInfo>): UsageViewDescriptor {
    return object : BaseUsageViewDescriptor(PsiElement.EMPTY_ARRAY) {
      override fun getElements(): Array<PsiElement> {
        return variableUsages.mapNotNull { it.element }.toTypedArray()
      }
    }
  }

  override fun findUsages(): Array<UsageInfo> {
    return variableUsages.toTypedArray()
  }

  override fun performRefactoring(usages: Array<out UsageInfo>) {
    // The new name is read from the dialog only at this point, so the dialog must already hold the
    // final value.
    handler.performRename(project, variableDeclaration, usages.toList(), renameDialog.newName)
  }

  override fun getCommandName(): String = SwaggerBundle.message("command.refactoring.rename")
}
