/*
 * Decides whether a JavaScript test run configuration can be created from an editor context and
 * finds a sensible working directory for it. Subclasses supply the framework-specific check for a
 * PSI element. The two-argument check wraps that check with a shortcut for contexts that already
 * come from a configuration of this type. The companion helpers are static utilities: one walks up
 * from a file to its package.json directory, and one asks the npm scripts service whether a "test"
 * script exists.
 */
package com.intellij.javascript.testing.runConfiguration

import com.intellij.execution.actions.CompatibleRunConfigurationProducer
import com.intellij.execution.actions.ConfigurationContext
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.javascript.nodejs.PackageJsonData
import com.intellij.lang.javascript.buildTools.base.JsbtTaskFetchException
import com.intellij.lang.javascript.buildTools.npm.NpmScriptsService
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.util.Ref
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.util.PathUtil

abstract class JsTestRunConfigurationProducer<T : RunConfiguration> : CompatibleRunConfigurationProducer<T>() {

  protected fun isTestRunnerAvailableFor(element: PsiElement, context: ConfigurationContext): Boolean {
    // If the context was opened from an existing configuration of this producer's type, the runner
    // is taken as available without asking the subclass; otherwise the element-only check decides.
    val contextRunConfiguration = context.getOriginalConfiguration(configurationType)
    return if (contextRunConfiguration != null && contextRunConfiguration.type == configurationType)
      true
    else
      isTestRunnerAvailableFor(element)
  }

  abstract fun isTestRunnerAvailableFor(element: PsiElement): Boolean

  companion object {
    @JvmStatic
    fun guessWorkingDirectory(project: Project, contextFilePath: String): VirtualFile? {
      // Holds the parent directory path, not a slash index. For example, "/p/app/test/a.spec.js"
      // gives "/p/app/test". A bare file name gives a blank parent, which falls back to the
      // project directory.
      val lastSlash = PathUtil.getParentPath(contextFilePath)
      if (lastSlash.isBlank()) {
        return ProjectUtil.guessProjectDir(project)
      }
      val dir = LocalFileSystem.getInstance().findFileByPath(lastSlash)
                ?: return ProjectUtil.guessProjectDir(project)
      val ref = Ref.create<VirtualFile>()
      // The processor returns false after storing the first package.json it is handed, so the walk
      // stops there. That file's directory becomes the result.
      PackageJsonUtil.processUpPackageJsonFiles(project, dir) { packageJson: VirtualFile? ->
        ref.set(packageJson)
        false
      }
      // With "/p/app/package.json" present, the example above yields "/p/app". With no
      // package.json found upward, the file's own directory is used.
      return ref.get()?.parent ?: dir
    }

    fun hasTestScript(project: Project, packageJson: VirtualFile, data: PackageJsonData): Boolean {
      // The cheap "scripts" property check runs first, so the npm service is only queried when
      // scripts exist. A fetch failure counts as no test script rather than propagating.
      return data.getTopLevelProperties().contains("scripts") &&
             try {
               val structure = NpmScriptsService.getInstance(project).fetchBuildfileStructure(packageJson)
               structure.getTaskNames().contains("test")
             } catch (e: JsbtTaskFetchException) {
               false
             }
    }
  }

}
