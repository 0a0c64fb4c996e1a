/*
 * Helpers for Playwright run configurations: they find the package's executable script, save and
 * load run settings as XML, and check a configuration before it runs. writeXml and readXml work as
 * a pair keyed by the same tag constants. Changing a tag name therefore stops earlier saved values
 * from being read back. readXml fills a fresh Builder and builds the settings once, at the end.
 * checkRunConfiguration stops at the first check that throws, in this order: config file, working
 * directory, interpreter, package, scope.
 */
package com.intellij.aqua.runners.playwright.js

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
import com.intellij.openapi.util.JDOMExternalizerUtil
import com.intellij.openapi.util.io.FileUtil
import java.nio.file.Path
import org.jdom.Element

internal object PlaywrightUtil {

  private const val PLAYWRIGHT_PACKAGE_NAME = "@playwright/test"

  @Throws(ExecutionException::class)
  fun getPlaywrightMainJsFile(pkg: NodePackage): Path {
    // The guessed bin name may be null and becomes an empty string here. findBinFile is also given
    // "./index.mjs". If it returns null, the method ends in an ExecutionException naming the
    // package.
    val defaultBinFileName = PackageJsonUtil.guessDefaultBinaryNameOfDependency(pkg)
    val binFile = pkg.findBinFile(defaultBinFileName.orEmpty(), "./index.mjs")
    if (binFile != null) {
      return binFile.toPath()
    }
    throw ExecutionException(JavaScriptBundle.message("node.package.cannot.find.bin.file.dialog.message",
                                                      pkg.name))
  }

  /**
   * These tag names are shared by writeXml and readXml, so both sides must keep the same names.
   */
  private const val TAG__CONFIG_FILE = "config"
  private const val TAG__NODE_INTERPRETER = "node-interpreter"
  private const val TAG__NODE_OPTIONS = "node-options"
  private const val TAG__PLAYWRIGHT_PACKAGE = "playwright-package"
  private const val TAG__WORKING_DIR = "working-dir"
  private const val TAG__CLI_OPTIONS = "cli-options"

  /**
   * readXml uses this descriptor to rebuild the package from its saved path.
   */
  internal val PKG_DESCRIPTOR = NodePackageDescriptor(PLAYWRIGHT_PACKAGE_NAME)

  fun writeXml(element: Element, settings: PlaywrightRunSettings) {
    // An empty config path is not written. readXml then finds no value and restores it as an empty
    // string.
    if (settings.configFilePath.isNotEmpty()) {
      JsTestConfigurationUtil.writeValue(element, TAG__CONFIG_FILE, FileUtil.toSystemIndependentName(settings.configFilePath))
    }
    JsTestConfigurationUtil.writeValue(element, TAG__NODE_INTERPRETER, settings.interpreterRef.referenceName)
    JsTestConfigurationUtil.writeValue(element, TAG__NODE_OPTIONS, settings.nodeOptions)
    // The package tag is written only when a package is set. Without it, readXml leaves the
    // builder's package unset.
    settings.frameworkPackage?.let { pkg ->
      JsTestConfigurationUtil.writeValue(element, TAG__PLAYWRIGHT_PACKAGE, pkg.systemIndependentPath)
    }
    // Paths are stored with '/' separators so the saved value does not depend on the operating
    // system.
    JsTestConfigurationUtil.writeValue(element, TAG__WORKING_DIR, FileUtil.toSystemIndependentName(settings.workingDir))
    if (settings.cliOptions.isNotEmpty()) {
      JsTestConfigurationUtil.writeValue(element, TAG__CLI_OPTIONS, settings.cliOptions)
    }
    // Environment variables and scope write their own data into the same element. readXml reads
    // them back with the matching readExternal calls.
    settings.envData.writeExternal(element)
    settings.scope.writeExternal(element)
  }

  fun readXml(element: Element): PlaywrightRunSettings {
    val builder = PlaywrightRunSettings.Builder()
    // A missing tag becomes an empty string, which matches the empty values that writeXml skips.
    builder.configFilePath = JsTestConfigurationUtil.readValue(element, TAG__CONFIG_FILE) ?: ""
    builder.interpreterRef = NodeJsInterpreterRef.create(JsTestConfigurationUtil.readValue(element, TAG__NODE_INTERPRETER))
    builder.nodeOptions = JsTestConfigurationUtil.readValue(element, TAG__NODE_OPTIONS) ?: ""
    JDOMExternalizerUtil.readCustomField(element, TAG__PLAYWRIGHT_PACKAGE)?.let { pathStr ->
      builder.frameworkPackage = PKG_DESCRIPTOR.createPackage(pathStr)
    }
    builder.workingDir = JsTestConfigurationUtil.readValue(element, TAG__WORKING_DIR) ?: ""
    builder.cliOptions = JsTestConfigurationUtil.readValue(element, TAG__CLI_OPTIONS) ?: ""
    builder.envData = EnvironmentVariablesData.readExternal(element)
    builder.scope = JsTestRunScope.readExternal(element)
    return builder.build()
  }

  @Throws(RuntimeConfigurationException::class)
  fun checkRunConfiguration(configuration: PlaywrightRunConfiguration) {
    val settings = configuration.settings
    // The configuration file is checked only when it is set, while the working directory is always
    // checked.
    if (settings.configFilePath.isNotEmpty()) {
      JsTestConfigurationUtil.validatePath(false, "configuration file", settings.configFilePath)
    }
    JsTestConfigurationUtil.validatePath(true, "working directory", settings.workingDir)
    NodeInterpreterUtil.checkForRunConfiguration(settings.interpreterRef.resolve(configuration.project))
    // The package, whether set or obtained through getOrDetectPackage, is validated against the
    // @playwright/test name.
    configuration.getOrDetectPackage().validateForRunConfiguration(PLAYWRIGHT_PACKAGE_NAME)
    settings.scope.validateForRunConfiguration(false)
  }
}
