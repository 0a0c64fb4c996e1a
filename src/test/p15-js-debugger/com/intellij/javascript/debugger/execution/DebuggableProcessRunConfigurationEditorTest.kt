/*
 * Checks that DebuggableProcessRunConfigurationEditor shows one configuration and writes it into
 * another without keeping defaults. ScriptConfiguration is a minimal
 * DebuggableProcessRunConfigurationBase that only supplies a default exe path and this editor; its
 * getState returns null. The target is pre-filled with an exe path and working directory that
 * differ from what the editor shows. The nulls after applyTo therefore show that values equal to
 * the defaults are stored as unset, while the effective getters still fall back to those defaults.
 */
package com.intellij.javascript.debugger.execution

import com.intellij.execution.Executor
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class DebuggableProcessRunConfigurationEditorTest {
  private class ScriptConfiguration(project: Project) : DebuggableProcessRunConfigurationBase(project, null, "script") {
    /**
     * This default is what the editor shows when no exe path is stored and what effectiveExePath
     * returns when the stored one is null.
     */
    override fun computeDefaultExePath() = "/usr/bin/node"
    override fun getConfigurationEditor(): SettingsEditor<out RunConfiguration> = Editor(project)
    override fun getState(executor: Executor, environment: ExecutionEnvironment): RunProfileState? = null
  }

  private class Editor(project: Project) : DebuggableProcessRunConfigurationEditor<ScriptConfiguration>(project)

  @Test
  fun `values the editor shows are stored back with macros collapsed, and defaults are not stored`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val configuration = ScriptConfiguration(project)
    /**
     * The $PROJECT_DIR$ macro is shown expanded in the editor and must come back collapsed after
     * applyTo.
     */
    configuration.setInputPath("\$PROJECT_DIR\$/src/app.js")
    configuration.programParameters = "--port 8080"
    val editor = configuration.configurationEditor as Editor

    // the editor shows the input path expanded, the default exe path and the project folder as the working directory
    editor.resetFrom(configuration)
    val read = ScriptConfiguration(project)
    /**
     * These values differ from what the editor shows, so the nulls asserted below come from
     * applyTo clearing them.
     */
    read.exePath = "/opt/node/bin/node"
    read.workingDirectory = "/tmp"
    editor.applyTo(read)

    assertEquals("\$PROJECT_DIR\$/src/app.js", read.inputPath)
    assertEquals("--port 8080", read.programParameters)
    assertNull(read.exePath)
    assertNull(read.workingDirectory)
    assertEquals("/usr/bin/node", read.effectiveExePath)
    /**
     * With no stored working directory, the effective one falls back to the project's base path.
     */
    assertEquals(project.basePath, read.effectiveWorkingDirectory)
  }
}
