/*
 * Saves Cypress run settings to a run-configuration XML element and reads them back, checks a
 * configuration before launch, and finds the Cypress entry script in a package. writeXml and
 * readXml share the tag constants, so the two stay in step. Values skipped on write come back on
 * read as empty strings or builder defaults. checkRunConfiguration stops at the first failing
 * check, in this order: config file, working directory, interpreter, package, scope.
 */
package com.intellij.aqua.runners.cypress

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
import org.jdom.Element
import java.nio.file.Path

object CypressUtil {
  /**
   * readXml uses this descriptor to turn a stored path back into a NodePackage.
   */
  val PKG_DESCRIPTOR = NodePackageDescriptor("cypress")
  private const val TAG__CONFIG_FILE = "config"
  private const val TAG__NODE_INTERPRETER = "node-interpreter"
  private const val TAG__NODE_OPTIONS = "node-options"
  private const val TAG__VITEST_PACKAGE = "cypress-package"
  private const val TAG__WORKING_DIR = "working-dir"
  private const val TAG__CLI_OPTIONS = "cypress-options"

  fun writeXml(element: Element, settings: CypressRunSettings) {
    // An empty config path writes no tag, and readXml maps the missing tag back to "".
    if (!settings.configFilePath.isEmpty()) {
      JsTestConfigurationUtil.writeValue(element, TAG__CONFIG_FILE, FileUtil.toSystemIndependentName(settings.configFilePath))
    }
    JsTestConfigurationUtil.writeValue(element, TAG__NODE_INTERPRETER, settings.interpreterRef.referenceName)
    JsTestConfigurationUtil.writeValue(element, TAG__NODE_OPTIONS, settings.nodeOptions)
    settings.frameworkPackage?.let {
      JsTestConfigurationUtil.writeValue(element, TAG__VITEST_PACKAGE, it.systemIndependentPath)
    }
    JsTestConfigurationUtil.writeValue(element, TAG__WORKING_DIR, FileUtil.toSystemIndependentName(settings.workingDir))
    // Empty CLI options write no tag, so on reload they become "" rather than the Builder's "-q".
    if (settings.cliOptions.isNotEmpty()) {
      JsTestConfigurationUtil.writeValue(element, TAG__CLI_OPTIONS, settings.cliOptions)
    }
    settings.envData.writeExternal(element)
    settings.scope.writeExternal(element)
  }

  fun readXml(element: Element): CypressRunSettings {
    val builder = CypressRunSettings.Builder()
    builder.configFilePath = JsTestConfigurationUtil.readValue(element, TAG__CONFIG_FILE) ?: ""
    builder.interpreterRef = NodeJsInterpreterRef.create(JsTestConfigurationUtil.readValue(element, TAG__NODE_INTERPRETER))
    builder.nodeOptions = JsTestConfigurationUtil.readValue(element, TAG__NODE_OPTIONS) ?: ""
    // This field is read with readCustomField instead of readValue; when the tag is missing,
    // frameworkPackage keeps the Builder's value.
    JDOMExternalizerUtil.readCustomField(element, TAG__VITEST_PACKAGE)?.let {
      builder.frameworkPackage = PKG_DESCRIPTOR.createPackage(it)
    }
    builder.workingDir = JsTestConfigurationUtil.readValue(element, TAG__WORKING_DIR) ?: ""
    builder.cliOptions = JsTestConfigurationUtil.readValue(element, TAG__CLI_OPTIONS) ?: ""
    builder.envData = EnvironmentVariablesData.readExternal(element)
    builder.scope = JsTestRunScope.readExternal(element)
    return builder.build()
  }

  @Throws(RuntimeConfigurationException::class)
  fun checkRunConfiguration(configuration: CypressRunConfiguration) {
    val settings = configuration.settings
    // The config file is checked only when one is set; the working directory below is always
    // checked.
    if (settings.configFilePath.isNotEmpty()) {
      JsTestConfigurationUtil.validatePath(false, "configuration file", settings.configFilePath)
    }
    JsTestConfigurationUtil.validatePath(true, "working directory", settings.workingDir)
    val interpreter = settings.interpreterRef.resolve(configuration.project)
    NodeInterpreterUtil.checkForRunConfiguration(interpreter)
    // Validates the package that getOrDetectPackage returns, under the name "cypress".
    configuration.getOrDetectPackage().validateForRunConfiguration("cypress")
    settings.scope.validateForRunConfiguration(false)
  }

  @Throws(ExecutionException::class)
  fun getCypressMainJsFile(pkg: NodePackage): Path {
    // When no binary name is guessed, an empty name goes to findBinFile together with
    // "./index.mjs".
    val binaryName = PackageJsonUtil.guessDefaultBinaryNameOfDependency(pkg)
    val binFile = pkg.findBinFile(binaryName.orEmpty(), "./index.mjs")
    if (binFile != null) {
      return binFile.toPath()
    }
    // If no bin file is found, this fails with a localized message that names the package.
    throw ExecutionException(
      JavaScriptBundle.message("node.package.cannot.find.bin.file.dialog.message", pkg.name)
    )
  }
}
