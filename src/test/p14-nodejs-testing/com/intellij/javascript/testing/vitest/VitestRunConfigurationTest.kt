/*
 * Tests Vitest run configurations from the registered type. Two tests install vitest with npm into
 * a temp directory, run it through the program runner that accepts the Run executor, and poll
 * RunContentManager until the run's descriptor appears. One then checks the console text and the
 * test tree, and the other turns watch off through the toggle action and expects vitest to exit
 * after its next run. The remaining tests need no node: they check suggested names, the options
 * field of the editor, and VitestWatchProvider.Util.configureWatchMode.
 */
package com.intellij.javascript.testing.vitest

import com.intellij.execution.configurations.ConfigurationTypeUtil
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.execution.testframework.sm.runner.SMTestProxy
import com.intellij.execution.testframework.sm.runner.ui.SMTRunnerConsoleView
import com.intellij.execution.ui.RunContentManager
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreterType
import com.intellij.javascript.nodejs.util.NodePackage
import com.intellij.javascript.testing.runScope.JsTestRunScopeKind
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.ExecutionDataKeys
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.actionSystem.ToggleAction
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.options.SettingsEditor
import com.intellij.util.ui.UIUtil
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.TimeUnit
import javax.swing.JLabel
import javax.swing.JTextArea

/** A Vitest run configuration, made from the registered type, runs a real vitest through node's Run runner into the test tree. */
class VitestRunConfigurationTest {
  /**
   * Installs vitest into the given directory and reports whether it worked. The minimal
   * package.json makes npm install into that directory, npm.cmd is used on Windows, and the npm
   * output goes to npm.log. Starting npm can fail with an IOException, which gives false.
   * Otherwise the result is true only if npm ends within 180 seconds, exits with 0 and leaves
   * node_modules/vitest behind; on a timeout the && stops before exitValue is read.
   */
  private fun installVitest(dir: Path): Boolean {
    Files.writeString(dir.resolve("package.json"), """{"name": "vitest-run-test", "version": "1.0.0"}""")
    val npm = if (System.getProperty("os.name").startsWith("Windows")) "npm.cmd" else "npm"
    val process = try {
      ProcessBuilder(npm, "install", "vitest@3", "--no-audit", "--no-fund").directory(dir.toFile()).redirectErrorStream(true)
        .redirectOutput(dir.resolve("npm.log").toFile()).start()
    }
    catch (e: java.io.IOException) {
      return false
    }
    return process.waitFor(180, TimeUnit.SECONDS) && process.exitValue() == 0 && Files.isDirectory(dir.resolve("node_modules/vitest"))
  }

  @Test
  fun `a vitest test file runs from its run configuration and its results make the test tree`(@TempDir dir: Path) {
    val node = NodeJsLocalInterpreterType.findNodeInPath()
    assumeTrue(node != null, "no node on PATH")
    // Without a vitest install, for example offline, the test is skipped rather than failed.
    assumeTrue(installVitest(dir), "vitest could not be installed (offline?)")
    val testFile = Files.writeString(dir.resolve("math.test.js"), """
      import { describe, it, expect } from 'vitest';
      describe('math', () => {
        it('adds', () => { console.log('adding'); expect(1 + 2).toBe(3); });
        it('subtracts', () => { expect(3 - 1).toBe(1); });
      });
    """.trimIndent() + "\n")
    val project = Launcher.run(arrayOf(dir.toString())) {}.project!!
    val type = ConfigurationTypeUtil.findConfigurationType(VitestConfigurationType::class.java)
    val configuration = type.createTemplateConfiguration(project) as VitestRunConfiguration
    // The settings point at the installed package and the temp directory; "--run" makes vitest run
    // once, and the TEST_FILE scope limits the run to the one file.
    configuration.settings = VitestRunSettings.Builder(
      interpreterRef = NodeJsInterpreterRef.create(node!!),
      vitestPackage = NodePackage(dir.resolve("node_modules/vitest").toString()),
      workingDir = dir.toString(),
      vitestOptions = "--run",
    ).scope { it.kind(JsTestRunScopeKind.TEST_FILE).testFilePath(testFile.toString()) }.build()
    // The runner is the only registered one that can run this configuration with the Run executor;
    // single() fails the test otherwise.
    val runner = ExtensionPointName<ProgramRunner<*>>("com.intellij.programRunner").extensionList
      .single { it.canRun(DefaultRunExecutor.EXECUTOR_ID, configuration) }

    runner.execute(ExecutionEnvironment(DefaultRunExecutor.getRunExecutorInstance(), runner, project, configuration))

    val contentManager = RunContentManager.getInstance(project)
    val deadline = System.currentTimeMillis() + 30_000
    // execute returns before the run's content exists, so the test polls for up to 30 seconds, and
    // single() then fails if there is no descriptor or more than one.
    while (contentManager.allDescriptors.isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(100)
    val descriptor = contentManager.allDescriptors.single()
    assertTrue(descriptor.processHandler!!.waitFor(120_000), "vitest did not finish")
    val console = descriptor.executionConsole as SMTRunnerConsoleView
    // a test's own console output shows in the run's console
    assertTrue("adding\n" in console.editor.document.text, console.editor.document.text)
    val root = console.resultsViewer.root as SMTestProxy
    // The suite sits two levels under the root, one level deeper than in a tree built from plain
    // service messages.
    val suite = root.children.single().children.single()
    assertEquals("math", suite.name)
    val (adds, subtracts) = suite.children
    assertTrue(adds.isPassed)
    assertTrue(subtracts.isDefect)
    // The test expects 3 - 1 to be 1; vitest reports the 2 it got.
    assertTrue(subtracts.errorMessage!!.contains("expected 2 to be 1"), subtracts.errorMessage)
    assertEquals("test://" + testFile.toString().replace(".", "\\.") + ".math.subtracts", subtracts.locationUrl)
  }

  @Test
  fun `turning watch off in a vitest run ends vitest once its next run has finished`(@TempDir dir: Path) {
    val node = NodeJsLocalInterpreterType.findNodeInPath()
    assumeTrue(node != null, "no node on PATH")
    assumeTrue(installVitest(dir), "vitest could not be installed (offline?)")
    val testFile = Files.writeString(dir.resolve("math.test.js"), "import { it, expect } from 'vitest';\nit('adds', () => { expect(1 + 2).toBe(3); });\n")
    val project = Launcher.run(arrayOf(dir.toString())) {}.project!!
    val configuration = VitestConfigurationType.instance.createTemplateConfiguration(project) as VitestRunConfiguration
    // "--watch" keeps vitest alive after its first run, which the toggle below is meant to end.
    configuration.settings = VitestRunSettings.Builder(interpreterRef = NodeJsInterpreterRef.create(node!!), vitestOptions = "--watch",
      vitestPackage = NodePackage(dir.resolve("node_modules/vitest").toString()), workingDir = dir.toString()).build()
    val runner = ExtensionPointName<ProgramRunner<*>>("com.intellij.programRunner").extensionList
      .single { it.canRun(DefaultRunExecutor.EXECUTOR_ID, configuration) }
    val environment = ExecutionEnvironment(DefaultRunExecutor.getRunExecutorInstance(), runner, project, configuration)
    runner.execute(environment)
    val contentManager = RunContentManager.getInstance(project)
    // One 60-second deadline covers both waiting for the descriptor and waiting for the first run.
    val deadline = System.currentTimeMillis() + 60_000
    while (contentManager.allDescriptors.isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(100)
    val descriptor = contentManager.allDescriptors.single()
    val handler = descriptor.processHandler!!
    try {
      val root = (descriptor.executionConsole as SMTRunnerConsoleView).resultsViewer.root as SMTestProxy
      // A final root means the first run is done; a process that is still alive then shows that
      // vitest is watching.
      while (!root.isFinal && System.currentTimeMillis() < deadline) Thread.sleep(100)
      assertFalse(handler.isProcessTerminated, "vitest does not watch")
      // The context answers only the project, the execution environment and the run's descriptor,
      // and null for any other key.
      val context = DataContext { id ->
        when (id) {
          CommonDataKeys.PROJECT.name -> project
          ExecutionDataKeys.EXECUTION_ENVIRONMENT.name -> environment
          LangDataKeys.RUN_CONTENT_DESCRIPTOR.name -> descriptor
          else -> null
        }
      }
      (ActionManager.getInstance().getAction("JsTestWatchToggleAction") as ToggleAction)
        .setSelected(AnActionEvent.createFromDataContext("TestRunner", null, context), false)
      // the saved test file runs again, and vitest is stopped once that run's tests have finished
      Files.writeString(testFile, Files.readString(testFile) + "\n")
      assertTrue(handler.waitFor(60_000), "vitest is still running")
    }
    finally {
      // destroyProcess runs even when an assertion fails, so vitest does not outlive the test.
      handler.destroyProcess()
    }
  }

  @Test
  fun `a vitest configuration is named after its directory, file or config file`(@TempDir dir: Path) {
    val project = Launcher.run(arrayOf(dir.toString())) {}.project!!
    val configuration = VitestConfigurationType.instance.createTemplateConfiguration(project) as VitestRunConfiguration
    // Sets workingDir on each builder, builds the settings into the shared configuration and reads
    // back its suggested name.
    fun nameFor(settings: VitestRunSettings.Builder): String {
      configuration.settings = settings.workingDir(dir.toString()).build()
      return configuration.suggestedName()
    }
    val src = dir.resolve("src").toString()
    // A directory scope's name ends with the platform's separator.
    assertEquals("Tests in src" + File.separator, nameFor(VitestRunSettings.Builder().scope { it.kind(JsTestRunScopeKind.DIRECTORY).testDirectoryPath(src) }))
    assertEquals("a.test.ts", nameFor(VitestRunSettings.Builder().scope { it.kind(JsTestRunScopeKind.TEST_FILE).testFilePath("$src/a.test.ts") }))
    // With no scope given, the config file's name makes up the suggested name.
    assertEquals("Tests of vitest.config.ts", nameFor(VitestRunSettings.Builder().configFilePath(dir.resolve("vitest.config.ts").toString())))
  }

  @Test
  fun `the vitest configuration's editor shows its options in the options field and applies what is typed there`(@TempDir dir: Path) {
    val project = Launcher.run(arrayOf(dir.toString())) {}.project!!
    val configuration = VitestConfigurationType.instance.createTemplateConfiguration(project) as VitestRunConfiguration
    configuration.settings = VitestRunSettings.Builder(vitestOptions = "--run").build()
    @Suppress("UNCHECKED_CAST")
    val editor = configuration.configurationEditor as SettingsEditor<VitestRunConfiguration>
    editor.resetFrom(configuration)
    val panel = editor.component
    // The options field is found through the label text "Vitest options:" and the component that
    // label is for.
    val field = UIUtil.uiTraverser(panel).filterIsInstance<JLabel>().single { it.text == "Vitest options:" }.labelFor
    panel.addNotify()
    // The text area is found inside that field after addNotify has been called on the panel.
    val area = UIUtil.findComponentOfType(field, JTextArea::class.java)!!
    assertEquals("--run", area.text)
    // Appending to the area stands for typing, and applyTo writes the joined text back into the
    // settings.
    area.append(" --silent")
    editor.applyTo(configuration)
    assertEquals("--run --silent", configuration.settings.vitestOptions)
    // reset again, the shown field shows the configuration's options
    configuration.settings = VitestRunSettings.Builder(vitestOptions = "--watch").build()
    editor.resetFrom(configuration)
    // The same text area is read after the second reset.
    assertEquals("--watch", area.text)
  }

  @Test
  fun `watch mode is turned off by --run unless the options ask for watching`() {
    // Traced cases: "--coverage" with both flags false gains "--run"; "--watch" with both false is
    // left alone; "--watch" with the second flag true becomes "--run"; and "--coverage --run" with
    // both flags true loses "--run".
    assertEquals(listOf("--coverage", "--run"), VitestWatchProvider.Util.configureWatchMode(listOf("--coverage"), false, false))
    assertEquals(listOf("--watch"), VitestWatchProvider.Util.configureWatchMode(listOf("--watch"), false, false))
    assertEquals(listOf("--run"), VitestWatchProvider.Util.configureWatchMode(listOf("--watch"), false, true))
    assertEquals(listOf("--coverage"), VitestWatchProvider.Util.configureWatchMode(listOf("--coverage", "--run"), true, true))
  }

  @Test
  fun `watch mode forced off drops the watch flag from options that also ask to run`() {
    // When both flags are present and the second argument is true, "--watch" is dropped and only
    // "--run" is kept.
    assertEquals(listOf("--run"), VitestWatchProvider.Util.configureWatchMode(listOf("--run", "--watch"), false, true))
  }
}
