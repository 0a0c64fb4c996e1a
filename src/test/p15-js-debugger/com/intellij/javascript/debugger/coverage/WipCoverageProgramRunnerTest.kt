/*
 * Runs WipCoverageProgramRunner end to end on JavaScript Debug configurations and checks the line
 * hits that reach the coverage suite. Each run test registers a browser whose executable is a
 * generated shell script, so the runner starts either node with its inspector or headless Chromium
 * with the arguments the runner passes. The test then waits for a marker file, a session or a
 * parsed script before it takes coverage or stops the session. The node test takes precise
 * coverage itself and feeds it through convertCoverageFormat, writeLCOV and updateCoverageView.
 * The Chromium tests stop the session and poll the suite until the report has been read. The last
 * test checks WipCoverageRunner's LCOV reading and the engine's name.
 */
package com.intellij.javascript.debugger.coverage

import com.intellij.coverage.CoverageEngine
import com.intellij.coverage.CoverageRunner
import com.intellij.execution.Executor
import com.intellij.execution.configurations.ConfigurationType
import com.intellij.execution.configurations.coverage.CoverageEnabledConfiguration
import com.intellij.execution.executors.DefaultDebugExecutor
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.ide.browsers.BrowserFamily
import com.intellij.ide.browsers.WebBrowserManager
import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.javascript.debugger.execution.JavascriptDebugConfigurationType
import com.intellij.javascript.testFramework.coverage.CoverageSerializationUtils
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.xdebugger.XDebuggerManager
import host.Launcher
import org.jetbrains.wip.WipVm
import org.jetbrains.wip.protocol.profiler.TakePreciseCoverage
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import java.util.Base64
import java.util.UUID

class WipCoverageProgramRunnerTest {
  /**
   * Its id "Coverage" is the one canRun accepts below and the one the environments are built with.
   */
  private val coverageExecutor = object : Executor {
    override fun getId() = "Coverage"
  }

  @Test
  fun `a JavaScript Debug configuration run with coverage counts the lines of the page's mapped sources into the coverage view`(@TempDir folder: Path) {
    // Looks for node on PATH; the test is skipped when none is executable.
    val node = System.getenv("PATH").split(java.io.File.pathSeparator).map { Path.of(it, "node") }.firstOrNull(Files::isExecutable)
    assumeTrue(node != null, "node is not installed")
    // The script writes this file after calling used(1), so its existence shows the calls have
    // run.
    val marker = folder.resolve("ran")
    val source = "function used(a) {\n  return a + 1\n}\nfunction unused() {\n  return 0\n}\nused(1)\n" +
                 "require('fs').writeFileSync('$marker', '')\nsetInterval(() => {}, 1000)\n"
    val source1 = Files.writeString(folder.resolve("src.js"), source)
    // the page's script is its source mapped line by line
    val map = """{"version":3,"sources":["src.js"],"names":[],"mappings":"AAAA${";AACA".repeat(8)}"}"""
    // The map is inlined as a base64 data URL, so coverage of app.js is reported against src.js.
    val script = Files.writeString(folder.resolve("app.js"), source + "//# sourceMappingURL=data:application/json;base64," +
                                                              Base64.getEncoder().encodeToString(map.toByteArray()) + "\n")
    // no Chromium here: the "browser" is node, whose inspector speaks the same protocol on the port it is given
    val browserScript = folder.resolve("browser")
    // ${1#--remote-debugging-port=} strips the flag's prefix from the first argument, so
    // "--remote-debugging-port=9222" becomes --inspect-brk=9222. The backslash keeps Kotlin from
    // interpolating it.
    Files.writeString(browserScript, "#!/bin/sh\nexec '$node' --inspect-brk=\${1#--remote-debugging-port=} '$script'\n")
    browserScript.toFile().setExecutable(true)
    // A random id keeps the registration distinct; engineId below selects it for the
    // configuration.
    val browser = WebBrowserManager.getInstance().addBrowser(UUID.randomUUID(), BrowserFamily.CHROME, "Coverage test browser", browserScript.toString())
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    // The configuration comes from the single registered JavascriptDebugConfigurationType.
    val configuration = ExtensionPointName<ConfigurationType>("com.intellij.configurationType").extensionList
      .filterIsInstance<JavascriptDebugConfigurationType>().single().createTemplateConfiguration(project)
    configuration.uri = script.toUri().toString()
    configuration.engineId = browser.id.toString()
    val runner = ExtensionPointName<ProgramRunner<*>>("com.intellij.programRunner").extensionList.filterIsInstance<WipCoverageProgramRunner>().single()
    // The runner takes the coverage executor and refuses the plain debug one for the same
    // configuration.
    assertTrue(runner.canRun("Coverage", configuration))
    assertFalse(runner.canRun(DefaultDebugExecutor.EXECUTOR_ID, configuration))
    val environment = ExecutionEnvironment(coverageExecutor, runner, project, configuration)

    runner.execute(environment)

    // Waits up to 20 seconds; if the marker never appears, the session lookup or the hit assertion
    // fails.
    val deadline = System.currentTimeMillis() + 20000
    while (!Files.exists(marker) && System.currentTimeMillis() < deadline) Thread.sleep(20)
    val session = XDebuggerManager.getInstance(project).currentSession!!
    val process = session.debugProcess as JavaScriptDebugProcess<*>
    try {
      // precise coverage was started when the protocol started; no Chromium, so no CSS domain: the script half is taken here
      val vm = process.vm as WipVm
      // Sent straight on the VM's command processor, with a 10-second wait.
      val coverage = vm.commandProcessor.send(TakePreciseCoverage()).blockingGet(10000)!!.result()
      val report = WipCoverageReportProcessor.convertCoverageFormat(process, coverage).blockingGet(10000)!!
      val lcov = folder.resolve("coverage.info").toFile()
      CoverageSerializationUtils.writeLCOV(report, lcov)
      runner.updateCoverageView(environment, lcov)

      // The data is keyed by src.js, the mapped source, not by app.js, the script node ran.
      val data = CoverageEnabledConfiguration.getOrCreate(configuration).currentCoverageSuite!!.getCoverageData(null)!!
        .getClassData(source1.toString())
      assertEquals(listOf(1, 1, 1, 0, 0, 0, 1), (1..7).map { data.getLineData(it).hits })
    }
    finally {
      // Node would otherwise keep running because of the interval.
      session.debugProcess.processHandler.destroyProcess()
    }
  }

  @Test
  fun `stopping a coverage run in Chromium writes the style sheet's used rules into the coverage view`(@TempDir folder: Path) {
    val chromium = System.getenv("PATH").split(java.io.File.pathSeparator).map { Path.of(it, "chromium") }.firstOrNull(Files::isExecutable)
    assumeTrue(chromium != null, "chromium is not installed")
    val css = Files.writeString(folder.resolve("style.css"), ".used {\n  color: red;\n}\n.unused {\n  color: blue;\n}\n")
    val page = Files.writeString(folder.resolve("index.html"),
                                 "<html><head><link rel=\"stylesheet\" href=\"style.css\"></head><body><div class=\"used\">x</div></body></html>\n")
    val browserScript = folder.resolve("browser")
    // "$@" passes every argument the runner gives straight to headless Chromium.
    Files.writeString(browserScript, "#!/bin/sh\nexec '$chromium' --headless --no-sandbox \"$@\"\n")
    browserScript.toFile().setExecutable(true)
    val browser = WebBrowserManager.getInstance().addBrowser(UUID.randomUUID(), BrowserFamily.CHROME, "CSS coverage test browser", browserScript.toString())
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val configuration = ExtensionPointName<ConfigurationType>("com.intellij.configurationType").extensionList
      .filterIsInstance<JavascriptDebugConfigurationType>().single().createTemplateConfiguration(project)
    configuration.uri = page.toUri().toString()
    configuration.engineId = browser.id.toString()
    val runner = ExtensionPointName<ProgramRunner<*>>("com.intellij.programRunner").extensionList.filterIsInstance<WipCoverageProgramRunner>().single()

    runner.execute(ExecutionEnvironment(coverageExecutor, runner, project, configuration))

    val deadline = System.currentTimeMillis() + 30000
    // All waits in this test share one 30-second deadline, so together they are bounded by it.
    while (XDebuggerManager.getInstance(project).currentSession == null && System.currentTimeMillis() < deadline) Thread.sleep(20)
    val session = XDebuggerManager.getInstance(project).currentSession!!
    val process = session.debugProcess as JavaScriptDebugProcess<*>
    try {
      // the page's style sheet is reported once the CSS domain is on
      while (process.cssManager?.idToStyleSheet.isNullOrEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(20)
      session.stop()

      // on stop, the script and style sheet coverage are taken, merged, written as LCOV and read into the coverage suite
      var data: com.intellij.rt.coverage.data.ClassData? = null
      // The suite is read again each round until it has data for style.css or the deadline passes.
      while (data == null && System.currentTimeMillis() < deadline) {
        Thread.sleep(50)
        data = CoverageEnabledConfiguration.getOrCreate(configuration).currentCoverageSuite?.getCoverageData(null)?.getClassData(css.toString())
      }
      // Lines with no line data count as 0, so only the .used rule's three lines show hits.
      assertEquals(listOf(1, 1, 1, 0, 0, 0), (1..6).map { data!!.getLineData(it)?.hits ?: 0 })
    }
    finally {
      process.processHandler.destroyProcess()
    }
  }

  @Test
  fun `a coverage run in Chromium counts the page's plain script (its first function never called) and the TypeScript source of its mapped script by line`(@TempDir folder: Path) {
    val chromium = System.getenv("PATH").split(java.io.File.pathSeparator).map { Path.of(it, "chromium") }.firstOrNull(Files::isExecutable)
    assumeTrue(chromium != null, "chromium is not installed")
    val plain = Files.writeString(folder.resolve("plain.js"), "function unused() {\n  return 0\n}\nfunction used(a) {\n  return a + 1\n}\nused(1)\n")
    // main.ts puts used first, so its expected hits run the other way from plain.js.
    val ts = Files.writeString(folder.resolve("main.ts"), "function used(a: number) {\n  return a + 1\n}\nfunction unused() {\n  return 0\n}\nused(1)\n")
    // main.js is main.ts without its types, mapped line by line
    Files.writeString(folder.resolve("main.js"), "function used(a) {\n  return a + 1\n}\nfunction unused() {\n  return 0\n}\nused(1)\n//# sourceMappingURL=main.js.map\n")
    // Seven segments, 1 + 6, for main.js's seven code lines; the eighth line, the sourceMappingURL
    // comment, gets none.
    Files.writeString(folder.resolve("main.js.map"), """{"version":3,"sources":["main.ts"],"names":[],"mappings":"AAAA${";AACA".repeat(6)}"}""")
    // An empty script placed last on the page; the wait below keys on its URL.
    Files.writeString(folder.resolve("done.js"), "\n")
    val page = Files.writeString(folder.resolve("index.html"),
                                 "<html><body><script src=\"plain.js\"></script><script src=\"main.js\"></script><script src=\"done.js\"></script></body></html>\n")
    val browserScript = folder.resolve("browser")
    Files.writeString(browserScript, "#!/bin/sh\nexec '$chromium' --headless --no-sandbox \"$@\"\n")
    browserScript.toFile().setExecutable(true)
    val browser = WebBrowserManager.getInstance().addBrowser(UUID.randomUUID(), BrowserFamily.CHROME, "JS coverage test browser", browserScript.toString())
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val configuration = ExtensionPointName<ConfigurationType>("com.intellij.configurationType").extensionList
      .filterIsInstance<JavascriptDebugConfigurationType>().single().createTemplateConfiguration(project)
    configuration.uri = page.toUri().toString()
    configuration.engineId = browser.id.toString()
    val runner = ExtensionPointName<ProgramRunner<*>>("com.intellij.programRunner").extensionList.filterIsInstance<WipCoverageProgramRunner>().single()

    runner.execute(ExecutionEnvironment(coverageExecutor, runner, project, configuration))

    val deadline = System.currentTimeMillis() + 30000
    while (XDebuggerManager.getInstance(project).currentSession == null && System.currentTimeMillis() < deadline) Thread.sleep(20)
    val session = XDebuggerManager.getInstance(project).currentSession!!
    val process = session.debugProcess as JavaScriptDebugProcess<*>
    try {
      // the last script is parsed once the others have run
      while (process.vm?.scriptManager?.findScriptByUrl(folder.resolve("done.js").toUri().toString()) == null && System.currentTimeMillis() < deadline) Thread.sleep(20)
      session.stop()

      // the suite's data is read from the report after the stop, so it is taken once it holds both files
      var data: com.intellij.rt.coverage.data.ProjectData? = null
      // Loops while either file still lacks class data; the suite's data is read afresh each
      // round.
      while (listOf(plain, ts).any { data?.getClassData(it.toString()) == null } && System.currentTimeMillis() < deadline) {
        Thread.sleep(50)
        data = CoverageEnabledConfiguration.getOrCreate(configuration).currentCoverageSuite?.getCoverageData(null)
      }
      for ((file, hits) in listOf(plain to listOf(0, 0, 0, 1, 1, 1, 1), ts to listOf(1, 1, 1, 0, 0, 0, 1))) {
        // A line without data gives null, which never equals an expected count, so all seven lines
        // of each file must have data.
        assertEquals(hits, (1..7).map { data!!.getClassData(file.toString())?.getLineData(it)?.hits }, file.toString())
      }
    }
    finally {
      process.processHandler.destroyProcess()
    }
  }

  @Test
  fun `the registered coverage runner reads an LCOV report by line, and an unreadable one as no data`(@TempDir folder: Path) {
    Launcher.run(arrayOf(folder.toString())) {}
    val runner = CoverageRunner.getInstance(WipCoverageRunner::class.java)
    val report = Files.writeString(folder.resolve("coverage.info"), "SF:${folder.resolve("a.js")}\nDA:2,3\nDA:4,0\nend_of_record\n").toFile()
    val data = runner.loadCoverageData(report, null)!!.getClassData(folder.resolve("a.js").toString())
    assertEquals(listOf(null, 3, null, 0), (1..4).map { data.getLineData(it)?.hits })

    // A missing report gives null instead of throwing.
    assertNull(runner.loadCoverageData(folder.resolve("missing.info").toFile(), null))
    assertEquals("JavaScript Debug Coverage", CoverageEngine.EP_NAME.findExtension(WipCoverageEngine::class.java)!!.presentableText)
  }
}
