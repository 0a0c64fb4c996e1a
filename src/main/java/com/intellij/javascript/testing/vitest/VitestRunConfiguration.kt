/*
 * Defines a Node-based run configuration for Vitest tests. All of its persisted state is one
 * VitestRunSettings value, and that value is replaced through a builder rather than edited in
 * place. The IDE calls readConfiguration and writeConfiguration to persist the settings, getState
 * to produce the VitestRunProfileState that launches the run, and createTestConsoleProperties to
 * set up the test console, which is told whether the executor is a coverage executor. The naming
 * methods build a display name from the run scope, the config file and the monorepo context
 * package. The update-snapshot flag is kept as user data outside settings, so writeConfiguration
 * never stores it.
 */
package com.intellij.javascript.testing.vitest

import com.intellij.coverage.CoverageExecutor
import com.intellij.execution.Executor
import com.intellij.execution.RunManager
import com.intellij.execution.configuration.EnvironmentVariablesData
import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.testframework.TestRunnerBundle
import com.intellij.execution.testframework.sm.runner.SMRunnerConsolePropertiesProvider
import com.intellij.execution.testframework.sm.runner.SMTRunnerConsoleProperties
import com.intellij.javascript.JSRunProfileWithCompileBeforeLaunchOption
import com.intellij.javascript.nodejs.NodeCommandLineUtil
import com.intellij.javascript.nodejs.debug.NodeDebugRunConfiguration
import com.intellij.javascript.nodejs.execution.AbstractNodeTargetRunProfile
import com.intellij.javascript.nodejs.execution.NodeTargetRun
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter
import com.intellij.javascript.nodejs.monorepo.JsMonorepoNameManager
import com.intellij.javascript.nodejs.util.NodePackage
import com.intellij.javascript.testFramework.PreferableRunConfiguration
import com.intellij.javascript.testFramework.util.JsTestFqn
import com.intellij.javascript.testing.runConfiguration.JsTestRunConfigurationProducer
import com.intellij.javascript.testing.runScope.JsTestRunScope
import com.intellij.javascript.testing.runScope.JsTestRunScopeKind
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiElement
import com.intellij.util.PathUtil

import java.io.File

import org.jdom.Element

class VitestRunConfiguration(
  project: Project, factory: ConfigurationFactory, name: String,
) : AbstractNodeTargetRunProfile(project, factory, name), NodeDebugRunConfiguration, PreferableRunConfiguration, JSRunProfileWithCompileBeforeLaunchOption, SMRunnerConsolePropertiesProvider {
  /**
   * Never mutated: every change builds a new VitestRunSettings and assigns it here, so code
   * holding an older reference keeps seeing the old values.
   */
  var settings: VitestRunSettings = VitestRunSettings.Builder().build()

  override fun getInterpreter(): NodeJsInterpreter? {
    return settings.interpreterRef.resolve(getProject())
  }

  /**
   * Templates skip detection. They return the stored package if there is one, otherwise a
   * NodePackage built from an empty path, so a template never gets a package from the current
   * project.
   */
  fun getOrDetectVitestPackage(): NodePackage {
    if (RunManager.getInstance(project).isTemplate(this as RunConfiguration)) {
      return settings.vitestPackage ?: NodePackage("")
    }
    var pkg: NodePackage? = settings.vitestPackage
    // With no stored package, the project's direct dependencies are searched from the context file
    // derived from settings. The result is written back into settings, so later calls and the
    // editor reuse it instead of searching again.
    if (pkg == null) {
      pkg = VitestUtil.PKG_DESCRIPTOR
        .findFirstDirectDependencyPackage(project, null, VitestUtil.findContextFile(settings))
      settings = settings.builder().vitestPackage(pkg).build()
    }
    return pkg
  }

  /**
   * The working directory is filled only while blank, so a value set earlier is kept. The guess is
   * based on the config file path, and if nothing is found the field stays blank.
   */
  override fun onNewConfigurationCreated() {
    if (settings.workingDir.isBlank()) {
      val workingDirectory = JsTestRunConfigurationProducer.guessWorkingDirectory(project, settings.configFilePath)
      if (workingDirectory != null) {
        settings = settings.builder().workingDir(workingDirectory.path).build()
      }
    }
  }

  override fun createConfigurationEditor(): VitestRunConfigurationEditor {
    return VitestRunConfigurationEditor(getProject())
  }

  /**
   * The executor is not consulted here; coverage is recognised later, in
   * createTestConsoleProperties.
   */
  override fun getState(executor: Executor, environment: ExecutionEnvironment): RunProfileState {
    return VitestRunProfileState(this, environment, emptyList())
  }

  override fun getConfiguredDebugPort(): Int {
    // The debug port is read from the Node options string, not from a separate field, so editing
    // the options is what changes the port used for debugging.
    return NodeCommandLineUtil.findDebugPort(settings.nodeOptions)
  }

  override fun createTestConsoleProperties(executor: Executor): SMTRunnerConsoleProperties {
    // The default path has no terminal console and no target run.
    return createTestConsoleProperties(executor, false, null)
  }

  fun createTestConsoleProperties(executor: Executor, withTerminalConsole: Boolean, targetRun: NodeTargetRun?): VitestConsoleProperties {
    // The last argument is true exactly when the executor is a CoverageExecutor.
    return VitestConsoleProperties(this, executor, withTerminalConsole, targetRun, executor is CoverageExecutor)
  }

  override fun readConfiguration(element: Element) {
    // Replaces the whole settings value with what the XML holds; nothing from the previous
    // settings is merged in.
    settings = VitestUtil.readXml(element)
  }

  override fun writeConfiguration(element: Element) {
    VitestUtil.writeXml(element, settings)
  }

  override fun checkConfiguration() {
    VitestUtil.checkRunConfiguration(this)
  }

  override fun suggestedName(): String {
    // The lookup yields null if the path does not exist in the local file system, and that null is
    // passed on to the package-name guess.
    val workingDir = LocalFileSystem.getInstance().findFileByPath(settings.workingDir)
    val contextPackageName = JsMonorepoNameManager.getInstance(project).guessContextPackageName(workingDir)
    return suggestNameWithContextPackageName(settings.scope, contextPackageName)
  }

  /**
   * Picks the first match in this order: a directory scope gives the folder name plus a separator
   * (scope /p/src/tests gives "tests/" on Unix); a file scope gives the file name; a suite or test
   * gives the presentable name of the test chain; any other scope falls back to the config file
   * name, then the package name, then generic all-tests text.
   */
  private fun suggestNameWithContextPackageName(scope: JsTestRunScope, packageName: String?): String {
    if (scope.kind == JsTestRunScopeKind.DIRECTORY) {
      return JavaScriptBundle.message(
        "rc.testDirectory.presentable.name",
        JsMonorepoNameManager.getNameWithContextPackage(packageName, PathUtil.getFileName(scope.testDirectoryPath) + File.separator)
      )
    }
    else if (scope.kind == JsTestRunScopeKind.TEST_FILE) {
      return JsMonorepoNameManager.getNameWithContextPackage(packageName, PathUtil.getFileName(scope.testFilePath))
    }
    else if (scope.kind == JsTestRunScopeKind.SUITE || scope.kind == JsTestRunScopeKind.TEST) {
      return JsTestFqn.getPresentableName(scope.testNames)
    }
    else if (settings.configFilePath.isNotBlank()) {
      return JavaScriptBundle.message(
        "rc.testConfig.presentable.name", JsMonorepoNameManager.getNameWithContextPackage(packageName, PathUtil.getFileName(settings.configFilePath))
      )
    }
    else if (packageName != null) {
      return JavaScriptBundle.message("rc.testConfig.presentable.name", packageName)
    }
    else {
      return TestRunnerBundle.message("all.tests.scope.presentable.text")
    }
  }

  override fun getActionName(): String? {
    val scope = settings.scope
    if (scope.kind == JsTestRunScopeKind.SUITE || scope.kind == JsTestRunScopeKind.TEST) {
      // The innermost name is used, so names ["math", "adds"] give "adds". An empty list falls
      // through to the lines below.
      scope.testNames.lastOrNull()?.let { return it }
    }
    // Generated names are recomputed without the package prefix, which gives a shorter action
    // label; user-chosen names go to the superclass.
    return if (isGeneratedName) suggestNameWithContextPackageName(scope, null) else super.getActionName()
  }

  override fun getEnvData(): EnvironmentVariablesData {
    return settings.envData
  }

  override fun isPreferredOver(otherRc: RunConfiguration, sourceElement: PsiElement): Boolean {
    // Always false, so this configuration never claims precedence over another one for the same
    // element.
    return false
  }

  /**
   * The flag lives in this object's user data. isOptionUpdateSnapshot treats an absent or null
   * value as false, and clearOptionUpdateSnapshot resets it by storing null.
   */
  fun setOptionUpdateSnapshot() {
    putUserData(WITH_UPDATE_SNAPSHOT, true)
  }

  fun isOptionUpdateSnapshot(): Boolean {
    return getUserData(WITH_UPDATE_SNAPSHOT) == true
  }

  fun clearOptionUpdateSnapshot() {
    putUserData(WITH_UPDATE_SNAPSHOT, null)
  }

  companion object {
    private val WITH_UPDATE_SNAPSHOT: Key<Boolean> = Key.create("WITH_UPDATE_SNAPSHOT")
  }
}
