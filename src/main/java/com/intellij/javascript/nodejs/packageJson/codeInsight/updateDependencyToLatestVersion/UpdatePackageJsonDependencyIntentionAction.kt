/*
 * Offers an intention that sets one package.json dependency to a given version range. invoke finds
 * the first dependency property whose name matches the stored dependency name.
 * updateDependencyVersion then replaces that property's value with a new string literal inside a
 * write command that carries the action text.
 */
package com.intellij.javascript.nodejs.packageJson.codeInsight.updateDependencyToLatestVersion

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.codeInsight.intention.LowPriorityAction
import com.intellij.json.psi.JsonElementGenerator
import com.intellij.json.psi.JsonProperty
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.util.IncorrectOperationException

class UpdatePackageJsonDependencyIntentionAction(
  private val info: LatestDependenciesVersions.DependencyInfo,
  private val latestVersionRange: String
) : IntentionAction, LowPriorityAction {
  override fun getText(): String =
    JavaScriptBundle.message("inspection.update.package_json.dependency.action.text",
                             info.dependencyName, latestVersionRange)

  override fun getFamilyName(): String = text

  /**
   * The intention is always offered; invoke does nothing if the file is not a package.json or if
   * the dependency is absent.
   */
  override fun isAvailable(project: Project, editor: Editor, file: PsiFile): Boolean = true

  @Throws(IncorrectOperationException::class)
  override fun invoke(project: Project, editor: Editor, file: PsiFile) {
    val packageJson = PackageJsonUtil.asPackageJsonFile(file) ?: return
    // Only the first matching entry is updated when the same name appears in several dependency
    // sections.
    PackageJsonUtil.getAllDependencies(packageJson)
      .firstOrNull { it.name == info.dependencyName }
      ?.let { updateDependencyVersion(it) }
  }

  private fun updateDependencyVersion(property: JsonProperty) {
    WriteCommandAction.runWriteCommandAction(
      property.project,
      this.text,
      null,
      {
        val generator = JsonElementGenerator(property.project)
        property.value?.replace(generator.createStringLiteral(latestVersionRange))
      });
  }

  /**
   * This returns false because updateDependencyVersion opens its own write command through
   * WriteCommandAction.
   */
  override fun startInWriteAction(): Boolean = false

}
