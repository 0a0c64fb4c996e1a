/*
 * Runs a Cypress run configuration end to end. npm installs real Mocha into a temp folder, and a
 * cypress package is written whose bin runs one spec through Mocha. The configuration is built
 * from the registered type's template and run by the one runner that accepts it. The test waits
 * for the run tab, then for the process to end, then reads the result tree; missing node or a
 * failed install skips the test instead of failing it.
 */
package com.intellij.aqua.runners.cypress

import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.execution.testframework.sm.runner.SMTestProxy
import com.intellij.execution.testframework.sm.runner.ui.SMTRunnerConsoleView
import com.intellij.execution.ui.RunContentManager
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreterType
import com.intellij.javascript.testing.runScope.JsTestRunScopeKind
import com.intellij.openapi.extensions.ExtensionPointName
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.TimeUnit

/**
 * A Cypress configuration of the registered type, run by the registered runner that takes it, runs `cypress run --spec <file> --reporter <cypressReporter.js>`, and the
 * reporter's messages make the test tree. The Cypress binary downloads from a CDN that is not reachable here, so the test's
 * `cypress` package has a bin that runs the spec with Mocha (which Cypress runs specs with) and the given reporter.
 */
class CypressRunConfigurationTest {
  /**
   * Writes a minimal package.json so npm installs into this folder, then installs mocha 10.
   * Returns false when npm cannot start, runs past 180 seconds, exits non-zero or leaves no
   * node_modules/mocha.
   */
  private fun installMocha(dir: Path): Boolean {
    Files.writeString(dir.resolve("package.json"), """{"name": "cypress-run-test", "version": "1.0.0"}""")
    // ProcessBuilder does not go through a shell, so on Windows the npm.cmd wrapper has to be
    // named explicitly.
    val npm = if (System.getProperty("os.name").startsWith("Windows")) "npm.cmd" else "npm"
    val process = try {
      ProcessBuilder(npm, "install", "mocha@10", "--no-audit", "--no-fund").directory(dir.toFile()).redirectErrorStream(true)
        .redirectOutput(dir.resolve("npm.log").toFile()).start()
    }
    catch (e: java.io.IOException) {
      // With npm missing from PATH, start throws, and false lets the caller skip the test.
      return false
    }
    // The && order matters: exitValue is read only after waitFor reports that the process has
    // ended, since it throws on a running process.
    return process.waitFor(180, TimeUnit.SECONDS) && process.exitValue() == 0 && Files.isDirectory(dir.resolve("node_modules/mocha"))
  }

  @Test
  fun `a cypress spec runs from its run configuration with the reporter into the test tree`(@TempDir dir: Path) {
    val node = NodeJsLocalInterpreterType.findNodeInPath()
    assumeTrue(node != null, "no node on PATH")
    assumeTrue(installMocha(dir), "mocha could not be installed (offline?)")
    val cypress = Files.createDirectories(dir.resolve("node_modules/cypress"))
    // The bin entry maps the cypress command to bin/cypress, the script written next.
    Files.writeString(cypress.resolve("package.json"), """{"name": "cypress", "version": "13.0.0", "bin": {"cypress": "bin/cypress"}}""")
    // The script rejects anything but run. It takes the word after --reporter as Mocha's reporter
    // and the word after --spec as the one file to add, and sets exit code 1 on any failure.
    Files.writeString(Files.createDirectories(cypress.resolve("bin")).resolve("cypress"), """
      const args = process.argv.slice(2);
      if (args[0] !== 'run') throw new Error('not a run: ' + args);
      const Mocha = require('mocha');
      const mocha = new Mocha({reporter: args[args.indexOf('--reporter') + 1]});
      mocha.addFile(args[args.indexOf('--spec') + 1]);
      mocha.run(failures => { process.exitCode = failures ? 1 : 0; });
    """.trimIndent())
    // One test passes and one fails on purpose (3 - 1 is 2, not 1), so the tree must show both
    // outcomes.
    val spec = Files.writeString(dir.resolve("math.cy.js"), """
      const assert = require('assert');
      describe('math', () => {
        it('adds', () => assert.equal(1 + 2, 3));
        it('subtracts', () => assert.equal(3 - 1, 1));
      });
    """.trimIndent() + "\n")
    val project = Launcher.run(arrayOf(dir.toString())) {}.project!!
    val configuration = CypressConfigurationType.getInstance().createTemplateConfiguration(project) as CypressRunConfiguration
    configuration.settings = CypressRunSettings.Builder().apply {
      interpreterRef = NodeJsInterpreterRef.create(node!!)
      workingDir = dir.toString()
      cliOptions = ""
      // A TEST_FILE scope runs the whole spec, so both of its tests must appear in the tree.
      scope { it.kind(JsTestRunScopeKind.TEST_FILE).testFilePath(spec.toString()) }
    }.build()
    // Run: the registered runner that takes the configuration (node's Run runner) shows it in a run tab
    val runner = ExtensionPointName<ProgramRunner<*>>("com.intellij.programRunner").extensionList
      .single { it.canRun(DefaultRunExecutor.EXECUTOR_ID, configuration) }
    val contentManager = RunContentManager.getInstance(project)
    runner.execute(ExecutionEnvironment(DefaultRunExecutor.getRunExecutorInstance(), runner, project, configuration))
    val deadline = System.currentTimeMillis() + 30_000
    // Polls every 100 ms for up to 30 seconds until a run tab appears; single below fails if none
    // or more than one did.
    while (contentManager.allDescriptors.isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(100)
    val result = contentManager.allDescriptors.single()

    assertTrue(result.processHandler!!.waitFor(60_000), "the run did not finish")
    val root = (result.executionConsole as SMTRunnerConsoleView).resultsViewer.root as SMTestProxy
    // The root's one child holds the one suite, named after the describe block.
    val suite = root.children.single().children.single()
    assertEquals("math", suite.name)
    val (adds, subtracts) = suite.children
    assertTrue(adds.isPassed)
    assertTrue(subtracts.isDefect)
    // assert.equal(2, 1) fails with "2 == 1", which becomes the test's error message.
    assertEquals("2 == 1", subtracts.errorMessage)
    assertEquals("test://" + spec.toString().replace(".", "\\.") + ".math.subtracts", subtracts.locationUrl)
  }
}
