/*
 * Builds npm run configurations from the configuration type's template in a project opened on a
 * temporary folder. The first test writes a package.json with one script and a node script that
 * prints its arguments, an environment variable and NODE_OPTIONS. It fills in the settings through
 * the builder, checks them, starts the process from the run profile state and reads the console
 * text once the process has ended. The second test walks checkConfiguration through its failures
 * as settings are added, then writes the configuration to a JDOM element and reads it into a fresh
 * one.
 */
package com.intellij.lang.javascript.buildTools.npm.rc

import com.intellij.execution.configurations.ConfigurationTypeUtil
import com.intellij.execution.configurations.RuntimeConfigurationError
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreterType
import com.intellij.openapi.util.io.FileUtil
import host.Launcher
import org.jdom.Element
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

/** npm run configurations of the registered npm configuration type: a package.json script run through npm under node. */
class NpmRunConfigurationTest {
  @Test
  fun `a package json script runs through npm with its arguments, environment and node options`(@TempDir dir: Path) {
    assumeTrue(NodeJsLocalInterpreterType.findNodeInPath() != null, "no node on PATH")
    Files.writeString(dir.resolve("package.json"), """{"name": "app", "version": "1.0.0", "scripts": {"greet": "node greet.js"}}""")
    // greet.js prints, on one line, its arguments after the script path joined by commas, then
    // GREETING and NODE_OPTIONS, so one expected line pins every setting.
    Files.writeString(dir.resolve("greet.js"),
                      "console.log('greet=' + process.argv.slice(2).join(',') + ' ' + process.env.GREETING + ' ' + process.env.NODE_OPTIONS);\n")
    val project = Launcher.run(arrayOf(dir.toString())) {}.project!!
    val configuration = NpmConfigurationType.getInstance().createTemplateConfiguration(project) as NpmRunConfiguration
    // the only package.json of the project is taken
    configuration.onNewConfigurationCreated()
    // Both paths go through toRealPath and a system-independent form, so links in the temporary
    // path or separator styles cannot make the same file look different.
    assertEquals(FileUtil.toSystemIndependentName(dir.resolve("package.json").toRealPath().toString()),
                 FileUtil.toSystemIndependentName(Path.of(configuration.runSettings.packageJsonSystemDependentPath).toRealPath().toString()))
    // The settings are replaced as a whole, built from a copy of the current ones, so the
    // package.json path chosen above is kept.
    configuration.runSettings = configuration.runSettings.toBuilder()
      .setScriptNames(listOf("greet"))
      .setArguments("-- one two")
      .setNodeOptions("--no-warnings")
      .setEnvData(com.intellij.execution.configuration.EnvironmentVariablesData.create(mapOf("GREETING" to "hi"), true))
      .build()
    configuration.checkConfiguration()
    // The part of the suggested name after " > " is the script followed by its arguments.
    assertEquals("greet -- one two", configuration.suggestedName()?.substringAfter(" > "))

    val environment = ExecutionEnvironment(DefaultRunExecutor.getRunExecutorInstance(), null, project, configuration)
    val state = configuration.getState(DefaultRunExecutor.getRunExecutorInstance(), environment) as NpmRunProfileState
    val processHandler = state.startProcess(null)
    // The console is attached before startNotify so that it receives the process output from the
    // start.
    val console = state.createExecutionResult(processHandler).executionConsole as ConsoleViewImpl
    processHandler.startNotify()
    // Waits up to 60 seconds for npm to finish.
    assertTrue(processHandler.waitFor(60_000), "npm did not finish")
    val output = console.editor.document.text
    assertTrue(output.contains("Process finished with exit code 0"), output)
    // The whole console text is passed as the failure message, to show what npm printed.
    assertTrue(output.lines().any { it.trim() == "greet=one,two hi --no-warnings" }, output)
  }

  @Test
  fun `the check fails without package json, without scripts to run, and the settings read back`(@TempDir dir: Path) {
    val project = Launcher.run(arrayOf(dir.toString())) {}.project!!
    val type = ConfigurationTypeUtil.findConfigurationType(NpmConfigurationType::class.java)
    val configuration = type.createTemplateConfiguration(project) as NpmRunConfiguration
    // A fresh template has no package.json path, so the check fails.
    assertThrows(RuntimeConfigurationError::class.java) { configuration.checkConfiguration() }

    val packageJson = Files.writeString(dir.resolve("package.json"), """{"name": "app"}""")
    configuration.runSettings = configuration.runSettings.toBuilder().setPackageJsonPath(packageJson.toString()).build()
    val noScripts = assertThrows(RuntimeConfigurationError::class.java) { configuration.checkConfiguration() }
    // With a package.json but the default command and no script names, the check fails with this
    // message.
    assertEquals("Unspecified scripts", noScripts.message)
    configuration.runSettings = configuration.runSettings.toBuilder().setCommand(NpmCommand.INSTALL).build()
    // INSTALL needs no script names, and the check is only expected to pass when node is on PATH.
    if (NodeJsLocalInterpreterType.findNodeInPath() != null) configuration.checkConfiguration()

    val element = Element("configuration")
    configuration.writeExternal(element)
    val read = type.createTemplateConfiguration(project) as NpmRunConfiguration
    read.readExternal(element)
    assertEquals(NpmCommand.INSTALL, read.runSettings.command)
    // The path was set in system-dependent form and must come back unchanged.
    assertEquals(packageJson.toString(), read.runSettings.packageJsonSystemDependentPath)
  }
}
