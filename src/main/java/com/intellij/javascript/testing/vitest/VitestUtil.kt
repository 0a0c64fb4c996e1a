/*
 * Helpers for Vitest run configurations: finding the file that gives a run its context, storing
 * settings as XML and reading them back, validating a configuration, finding the Vitest entry
 * script and showing notifications. writeXml and readXml use the same tag names, so stored
 * settings turn back into the same VitestRunSettings, apart from omitted empty values, which come
 * back as "". The environment variables and the run scope write and read their own parts of the
 * same element.
 */
package com.intellij.javascript.testing.vitest

import com.intellij.execution.ExecutionException
import com.intellij.execution.configuration.EnvironmentVariablesData
import com.intellij.execution.configurations.RuntimeConfigurationException
import com.intellij.javascript.nodejs.interpreter.NodeInterpreterUtil
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef
import com.intellij.javascript.nodejs.util.NodePackage
import com.intellij.javascript.nodejs.util.NodePackageDescriptor
import com.intellij.javascript.testing.JsTestConfigurationUtil
import com.intellij.javascript.testing.runScope.JsTestRunScope
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil
import com.intellij.notification.NotificationGroupManager
import com.intellij.notification.NotificationType
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.JDOMExternalizerUtil
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import org.jdom.Element
import java.nio.file.Path

object VitestUtil {

  private const val VITEST_PACKAGE_NAME = "vitest"

  val PKG_DESCRIPTOR: NodePackageDescriptor = NodePackageDescriptor(VITEST_PACKAGE_NAME)

  private const val TAG__CONFIG_FILE = "config"
  private const val TAG__NODE_INTERPRETER = "node-interpreter"
  private const val TAG__NODE_OPTIONS = "node-options"
  private const val TAG__VITEST_PACKAGE = "vitest-package"
  private const val TAG__WORKING_DIR = "working-dir"
  private const val TAG__VITEST_OPTIONS = "vitest-options"

  /**
   * The config file path is tried first and the working directory second; a relative or empty
   * path, or one with no file on disk, gives null.
   */
  fun findContextFile(settings: VitestRunSettings): VirtualFile? =
    findFile(settings.configFilePath)
    ?: findFile(settings.workingDir)

  private fun findFile(path: String): VirtualFile? {
    return if (FileUtil.isAbsolute(path)) LocalFileSystem.getInstance().findFileByPath(path) else null
  }

  fun writeXml(element: Element, settings: VitestRunSettings) {
    // The config file and the Vitest options are written only when not empty, while the
    // interpreter, node options and working dir are always written, even if empty.
    if (settings.configFilePath.isNotEmpty()) {
      JsTestConfigurationUtil.writeValue(element, TAG__CONFIG_FILE, FileUtil.toSystemIndependentName(settings.configFilePath))
    }
    JsTestConfigurationUtil.writeValue(element, TAG__NODE_INTERPRETER, settings.interpreterRef.referenceName)
    JsTestConfigurationUtil.writeValue(element, TAG__NODE_OPTIONS, settings.nodeOptions)
    // Nothing is written when no package is set, so reading it back gives a null package.
    settings.vitestPackage?.let { JsTestConfigurationUtil.writeValue(element, TAG__VITEST_PACKAGE, it.getSystemIndependentPath()) }
    JsTestConfigurationUtil.writeValue(element, TAG__WORKING_DIR, FileUtil.toSystemIndependentName(settings.workingDir))
    if (settings.vitestOptions.isNotEmpty()) {
      JsTestConfigurationUtil.writeValue(element, TAG__VITEST_OPTIONS, settings.vitestOptions)
    }
    settings.envData.writeExternal(element)
    settings.scope.writeExternal(element)
  }

  fun readXml(element: Element): VitestRunSettings {
    // run makes the Builder the receiver, so assignments such as nodeOptions = ... set builder
    // properties, and the last expression, build(), is the result.
    return VitestRunSettings.Builder().run {
      // A missing tag gives null from readValue, which orEmpty turns into "", the Builder default.
      configFilePath(JsTestConfigurationUtil.readValue(element, TAG__CONFIG_FILE).orEmpty())
      interpreterRef = NodeJsInterpreterRef.create(JsTestConfigurationUtil.readValue(element, TAG__NODE_INTERPRETER))
      nodeOptions = JsTestConfigurationUtil.readValue(element, TAG__NODE_OPTIONS).orEmpty()
      // The stored path is turned back into a package through PKG_DESCRIPTOR; if the field is
      // absent, the package stays null.
      vitestPackage(JDOMExternalizerUtil.readCustomField(element, TAG__VITEST_PACKAGE)?.let(VitestUtil.PKG_DESCRIPTOR::createPackage))
      workingDir(JsTestConfigurationUtil.readValue(element, TAG__WORKING_DIR).orEmpty())
      vitestOptions = JsTestConfigurationUtil.readValue(element, TAG__VITEST_OPTIONS).orEmpty()
      envData = EnvironmentVariablesData.readExternal(element)
      scope = JsTestRunScope.readExternal(element)
      build()
    }
  }

  @Throws(RuntimeConfigurationException::class)
  fun checkRunConfiguration(configuration: VitestRunConfiguration) {
    val settings = configuration.settings
    // The config file is optional, so its path is checked only when set; the working directory is
    // always checked.
    if (settings.configFilePath.isNotEmpty()) {
      JsTestConfigurationUtil.validatePath(false, "configuration file", settings.configFilePath)
    }
    JsTestConfigurationUtil.validatePath(true, "working directory", settings.workingDir)
    // The interpreter reference is resolved against the configuration's project before it is
    // checked.
    NodeInterpreterUtil.checkForRunConfiguration(settings.interpreterRef.resolve(configuration.project))
    // Uses the stored package or a detected one, so a configuration without an explicit package
    // can still pass.
    configuration.getOrDetectVitestPackage().validateForRunConfiguration("vitest")
    settings.scope.validateForRunConfiguration(false)
  }

  /**
   * @throws ExecutionException
   */
  @Throws(ExecutionException::class)
  fun getVitestMainJsFile(pkg: NodePackage): Path {
    // Passes the binary name guessed from the package's package.json (empty when none is guessed)
    // together with "./vitest.mjs" to findBinFile; a null result becomes an ExecutionException
    // naming the package.
    val binaryName = PackageJsonUtil.guessDefaultBinaryNameOfDependency(pkg)
    val file = pkg.findBinFile(binaryName.orEmpty(), "./vitest.mjs")
    if (file != null) {
      return file.toPath()
    }
    else {
      throw ExecutionException(JavaScriptBundle.message("node.package.cannot.find.bin.file.dialog.message", pkg.name))
    }
  }

  fun notify(project: Project, title: String, content: String, notificationType: NotificationType) {
    val notificationGroup = NotificationGroupManager.getInstance().getNotificationGroup("Vitest test runner")
    // If the notification group is missing, the error is logged and the message is dropped, so
    // callers never get an exception from here.
    if (notificationGroup == null) {
      Logger.getInstance(VitestUtil::class.java).error("Cannot find \"Vitest test runner\" notification group")
      return
    }
    notificationGroup
      .createNotification(title, content, notificationType)
      .notify(project)
  }
}
