/*
 * Serves as the base run configuration for Node.js test frameworks. All options live in an
 * immutable settings object, and every change builds a new one through its builder and assigns it
 * back. The interpreter, environment, suggested name and action name are all read from the current
 * settings. Package detection and working-directory guessing write their result back into the
 * settings, so later calls see the filled-in value instead of detecting again.
 */
package com.intellij.aqua.runners.js.core

import com.intellij.execution.RunManager
import com.intellij.execution.configuration.EnvironmentVariablesData
import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.testframework.TestRunnerBundle
import com.intellij.execution.testframework.sm.runner.SMRunnerConsolePropertiesProvider
import com.intellij.javascript.JSRunProfileWithCompileBeforeLaunchOption
import com.intellij.javascript.nodejs.execution.AbstractNodeTargetRunProfile
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter
import com.intellij.javascript.nodejs.util.NodePackage
import com.intellij.javascript.nodejs.util.NodePackageDescriptor
import com.intellij.javascript.testFramework.PreferableRunConfiguration
import com.intellij.javascript.testFramework.util.JsTestFqn
import com.intellij.javascript.testing.runConfiguration.JsTestRunConfigurationProducer
import com.intellij.javascript.testing.runScope.JsTestRunScopeKind
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.PathUtil
import java.io.File

abstract class JsTestRunConfiguration<Settings : JsTestRunSettings<Settings>>
(project: Project, factory: ConfigurationFactory, name: String, private val packageDescriptor: NodePackageDescriptor)
  : AbstractNodeTargetRunProfile(project, factory, name),
    PreferableRunConfiguration,
    JSRunProfileWithCompileBeforeLaunchOption,
    SMRunnerConsolePropertiesProvider {

  /**
   * Treated as immutable; to change one option, call builder(), set the value, build, and assign
   * the result here.
   */
  abstract var settings: Settings

  override fun getInterpreter(): NodeJsInterpreter? = settings.interpreterRef.resolve(project)

  fun getOrDetectPackage(): NodePackage {
    // Templates never trigger detection or rewrite their settings; with no stored package they get
    // a package with an empty path.
    if (RunManager.getInstance(project).isTemplate(this)) {
      return settings.frameworkPackage ?: NodePackage("")
    }
    else {
      var pkg = settings.frameworkPackage
      if (pkg == null) {
        // The context file is the config file if its path is absolute and exists, otherwise the
        // working directory, otherwise null.
        pkg = packageDescriptor.findFirstDirectDependencyPackage(project, null, findContextFile(settings))
        // Caches the detected package so later calls return it without searching again.
        settings = settings.builder().frameworkPackage(pkg).build()
      }
      return pkg
    }
  }

  override fun onNewConfigurationCreated() {
    // Only a blank (empty or whitespace) working dir is filled; if no directory can be guessed
    // from the config file, settings stay unchanged.
    if (settings.workingDir.isBlank()) {
      val file = JsTestRunConfigurationProducer.guessWorkingDirectory(project, settings.configFilePath)
      if (file != null) {
        settings = settings.builder().workingDir(file.path).build()
      }
    }
  }

  /**
   * The name depends on the scope kind: a directory "/a/specs" shows as "specs" plus the separator
   * inside a bundle message, a test file as its file name, a suite or test as its joined test
   * names, otherwise the config file name or the all-tests text.
   */
  final override fun suggestedName(): String {
    val scope = settings.scope
    if (scope.kind == JsTestRunScopeKind.DIRECTORY) {
      return JavaScriptBundle.message("rc.testDirectory.presentable.name", PathUtil.getFileName(scope.testDirectoryPath) + File.separator)
    }
    if (scope.kind == JsTestRunScopeKind.TEST_FILE) {
      return PathUtil.getFileName(scope.testFilePath)
    }
    if (scope.kind == JsTestRunScopeKind.SUITE || scope.kind == JsTestRunScopeKind.TEST) {
      return JsTestFqn.getPresentableName(scope.testNames)
    }
    return if (settings.configFilePath.isNotBlank()) JavaScriptBundle.message("rc.testConfig.presentable.name", PathUtil.getFileName(
      settings.configFilePath)) else TestRunnerBundle.message("all.tests.scope.presentable.text")
  }

  final override fun getActionName(): String? {
    val scope = settings.scope
    if (scope.kind == JsTestRunScopeKind.SUITE || scope.kind == JsTestRunScopeKind.TEST) {
      // Uses the innermost name, e.g. ["Login", "rejects bad password"] gives "rejects bad
      // password"; an empty list falls back to the default action name.
      return scope.testNames.lastOrNull() ?: super.getActionName()
    }
    return super.getActionName()
  }

  final override fun getEnvData(): EnvironmentVariablesData = settings.envData

  companion object {
    private fun findContextFile(settings: JsTestRunSettings<*>): VirtualFile? {
      var file = findFile(settings.configFilePath)
      if (file == null) {
        file = findFile(settings.workingDir)
      }
      return file
    }

    /**
     * Relative paths are not resolved against any directory; they simply yield null.
     */
    private fun findFile(path: String): VirtualFile? {
      return if (FileUtil.isAbsolute(path)) LocalFileSystem.getInstance().findFileByPath(path) else null
    }
  }
}
