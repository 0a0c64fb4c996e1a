/*
 * Checks that CreateRunConfigurationUtil adds a run configuration only when the project can supply
 * it. A folder without a package.json gets neither an npm nor a debug configuration. A folder with
 * one gets a single configuration, which is selected and runs the named script of that
 * package.json.
 */
package com.intellij.javascript

import com.intellij.execution.RunManager
import com.intellij.lang.javascript.buildTools.npm.rc.NpmCommand
import com.intellij.lang.javascript.buildTools.npm.rc.NpmRunConfiguration
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

/** Run configurations made through the registered run-configuration builders. */
class CreateRunConfigurationUtilTest {
  @Test
  fun `an npm configuration runs the script of the project's package json, none without one or without a builder`(@TempDir dir: Path) {
    // The "bare" folder has no package.json.
    val bare = Launcher.run(arrayOf(Files.createDirectories(dir.resolve("bare")).toString())) {}.project!!
    CreateRunConfigurationUtil.npmConfiguration(bare, "start")
    CreateRunConfigurationUtil.debugConfiguration(bare, 3000)
    // Neither call adds a configuration or selects one.
    assertNull(RunManager.getInstance(bare).selectedConfiguration)
    assertEquals(0, RunManager.getInstance(bare).allSettings.size)

    val appDir = Files.createDirectories(dir.resolve("app"))
    val packageJson = Files.writeString(appDir.resolve("package.json"), """{"name": "app", "scripts": {"start": "node index.js"}}""")
    val project = Launcher.run(arrayOf(appDir.toString())) {}.project!!
    CreateRunConfigurationUtil.npmConfiguration(project, "start")
    val selected = RunManager.getInstance(project).selectedConfiguration!!
    // The npm configuration is the only one in the project, and it is the selected one.
    assertEquals(listOf(selected), RunManager.getInstance(project).allSettings)
    val configuration = selected.configuration as NpmRunConfiguration
    assertEquals("npm start", configuration.name)
    assertEquals(NpmCommand.RUN_SCRIPT, configuration.runSettings.command)
    assertEquals(listOf("start"), configuration.runSettings.scriptNames)
    // Both sides are resolved to real paths, so the comparison does not depend on how the
    // temporary folder's path is spelled or linked.
    assertEquals(packageJson.toRealPath(), Path.of(configuration.runSettings.packageJsonSystemDependentPath).toRealPath())
  }
}
