/*
 * Drives the JavaScript debug runner end to end in a started host. Each test builds a
 * configuration from the registered configuration type and registers a browser whose executable is
 * a small shell script, which records the runner's launch arguments or hands them on to node or
 * headless chromium. The test then executes the runner through an ExecutionEnvironment and polls
 * platform state (a written file, the current debug session, its position) against wall-clock
 * deadlines. The evaluate and children helpers turn the debugger's callback APIs into futures, so
 * the tests can block on evaluation results and variable-tree nodes. Tests that need node or
 * chromium on PATH are skipped when it is missing, and each debug test destroys its process in a
 * finally block.
 */
package com.intellij.javascript.debugger.execution

import com.intellij.execution.configurations.ConfigurationType
import com.intellij.execution.executors.DefaultDebugExecutor
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessListener
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.ide.browsers.BrowserFamily
import com.intellij.ide.browsers.WebBrowserManager
import com.intellij.javascript.debugger.ChromeDebugEngine
import com.intellij.javascript.debugger.breakpoints.JavaScriptBreakpointType
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.ToggleAction
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.ui.SimpleTextAttributes
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator
import com.intellij.xdebugger.frame.XCompositeNode
import com.intellij.xdebugger.frame.XValue
import com.intellij.xdebugger.frame.XValueChildrenList
import com.intellij.xdebugger.frame.XValueContainer
import com.intellij.xdebugger.breakpoints.XBreakpointType
import com.sun.net.httpserver.HttpServer
import host.Launcher
import org.jetbrains.debugger.VariableView
import org.jetbrains.debugger.values.ValueType
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.file.Files
import java.nio.file.Path
import java.util.UUID
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import javax.swing.Icon

class JavaScriptDebugRunnerTest {
  /**
   * The single registered program runner whose class is exactly JavaScriptDebugRunner. single
   * throws if there is none or more than one, and a subclass would not match.
   */
  private val runner = ExtensionPointName<ProgramRunner<*>>("com.intellij.programRunner").extensionList.single { it.javaClass == JavaScriptDebugRunner::class.java }

  /**
   * Starts from the template configuration of the one registered JavascriptDebugConfigurationType
   * and fills in the page URI and engineId. The tests pass either a browser name or a browser id
   * as engineId.
   */
  private fun configuration(project: Project, uri: String, engineId: String): JavaScriptDebugConfiguration {
    val type = ExtensionPointName<ConfigurationType>("com.intellij.configurationType").extensionList
      .filterIsInstance<JavascriptDebugConfigurationType>().single()
    val configuration = type.createTemplateConfiguration(project)
    configuration.uri = uri
    configuration.engineId = engineId
    return configuration
  }

  /** An executable file with the shell script. */
  private fun executable(file: Path, script: String): Path {
    // The shebang line makes /bin/sh run the text once the file is marked executable. Registered
    // as a browser path, the script receives the launch arguments as $1, $2 and so on.
    Files.writeString(file, "#!/bin/sh\n$script\n")
    file.toFile().setExecutable(true)
    return file
  }

  private fun evaluate(evaluator: XDebuggerEvaluator, expression: String): CompletableFuture<XValue> {
    // Bridges the callback API to a future. A result completes it normally, and an error message
    // completes it exceptionally, so get throws ExecutionException whose cause is an
    // IllegalStateException carrying the message; the undefined-name check relies on this.
    val result = CompletableFuture<XValue>()
    evaluator.evaluate(expression, object : XDebuggerEvaluator.XEvaluationCallback {
      override fun evaluated(value: XValue) {
        result.complete(value)
      }

      override fun errorOccurred(errorMessage: String) {
        result.completeExceptionally(IllegalStateException(errorMessage))
      }
    }, null)
    return result
  }

  /** The children a value or frame gives to its node of the variables tree, all its batches together. */
  private fun children(container: XValueContainer): XValueChildrenList {
    // The future completes only when a batch arrives with last set, or on an error. Earlier
    // batches are appended to all, so callers see every child in arrival order.
    val result = CompletableFuture<XValueChildrenList>()
    val all = XValueChildrenList()
    container.computeChildren(object : XCompositeNode {
      override fun addChildren(children: XValueChildrenList, last: Boolean) {
        for (i in 0 until children.size()) all.add(children.getName(i), children.getValue(i))
        if (last) result.complete(all)
      }
      override fun setAlreadySorted(alreadySorted: Boolean) {}
      override fun setErrorMessage(errorMessage: String) {
        result.completeExceptionally(IllegalStateException(errorMessage))
      }
      override fun setMessage(message: String, icon: Icon?, attributes: SimpleTextAttributes, link: Any?) {}
      override fun isObsolete() = false
    })
    // Waits at most ten seconds; a container that never sends its last batch makes get throw
    // TimeoutException.
    return result.get(10, TimeUnit.SECONDS)
  }

  @Test
  fun `Run opens the configured URL in the browser named by the configuration`(@TempDir folder: Path) {
    // Starts the host on the temp folder; the returned report must carry a project here.
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val opened = folder.resolve("opened.txt")
    // The browser script writes its first argument, the URL, to a .part file and then renames it.
    // The polled file therefore only appears once its content is complete, and a half-written file
    // is never read.
    val browser = WebBrowserManager.getInstance().addBrowser(UUID.randomUUID(), BrowserFamily.CHROME, "Run test browser",
                                                             executable(folder.resolve("browser"), "echo \"$1\" > '$opened.part' && mv '$opened.part' '$opened'").toString())
    val configuration = configuration(project, "http://localhost:63342/app/index.html", browser.name)

    // With the Run executor, the test checks only that the named browser is started with the
    // configured URL.
    runner.execute(ExecutionEnvironment(DefaultRunExecutor.getRunExecutorInstance(), runner, project, configuration))

    // Polls every 20 ms for up to 30 s. If the file never appears, readString fails with
    // NoSuchFileException rather than an assertion message.
    val deadline = System.currentTimeMillis() + 30000
    while (!Files.exists(opened) && System.currentTimeMillis() < deadline) Thread.sleep(20)
    // trim drops the newline that echo appends.
    assertEquals("http://localhost:63342/app/index.html", Files.readString(opened).trim())
  }

  @Test
  fun `the engine and browser are found by browser id, then by engine id, else the first Chrome browser`() {
    // Starts the host on a fresh temp directory; the report is not needed because only browser
    // lookup is tested.
    Launcher.run(arrayOf(Files.createTempDirectory("runner").toString())) {}
    val manager = WebBrowserManager.getInstance()
    // Registered with a null path: only lookup is exercised and nothing is launched.
    val chrome = manager.addBrowser(UUID.randomUUID(), BrowserFamily.CHROME, "Named chrome", null)
    // Lookup by the browser's UUID string yields the Chrome engine and this exact browser
    // instance.
    val byId = JavaScriptDebugRunner.findEngineAndBrowser(chrome.id.toString())
    assertTrue(byId.first is ChromeDebugEngine)
    assertSame(chrome, byId.second)

    // Given the engine id "chrome", the engine is still the Chrome one, and the browser is the
    // manager's first Chrome browser, which need not be the one just added.
    val byEngine = JavaScriptDebugRunner.findEngineAndBrowser("chrome")
    assertTrue(byEngine.first is ChromeDebugEngine)
    assertSame(manager.getFirstBrowser(BrowserFamily.CHROME), byEngine.second)

    // no engine serves Firefox
    val firefox = manager.addBrowser(UUID.randomUUID(), BrowserFamily.FIREFOX, "Named firefox", null)
    // Looked up by its name, the Firefox browser is not returned; the result is the first browser
    // that the settings editor's BROWSER_CONDITION accepts.
    assertSame(manager.getBrowsers(JavaScriptDebugSettingsEditor.BROWSER_CONDITION).first(), JavaScriptDebugRunner.findEngineAndBrowser(firefox.name).second)
  }

  @Test
  fun `Debug starts the browser with its debugging port, stops at the breakpoint of the page's script, evaluates in the paused frame and shows its scopes`(@TempDir folder: Path) {
    // Searches each PATH entry for an executable named node. assumeTrue then skips the test,
    // rather than failing it, when none is found.
    val node = System.getenv("PATH").split(java.io.File.pathSeparator).map { Path.of(it, "node") }.firstOrNull(Files::isExecutable)
    assumeTrue(node != null, "node is not installed")
    val script = Files.writeString(folder.resolve("app.js"), "function add(a, b) {\n  const sum = a + b\n  return sum\n}\nconsole.log('sum ' + add(1, 2))\n")
    // no Chromium here: the "browser" is node, whose inspector speaks the same protocol on the port it is given
    val browser = WebBrowserManager.getInstance().addBrowser(UUID.randomUUID(), BrowserFamily.CHROME, "Debug test browser", executable(
      folder.resolve("browser"), "echo \"\${2#--user-data-dir=}\" > '$folder/profile'\nexec '$node' --inspect-brk=\${1#--remote-debugging-port=} '$script'").toString())
    // The browser script strips the option prefixes. The first argument must be
    // --remote-debugging-port=N, and N becomes node's --inspect-brk port, so node waits for the
    // debugger before running any line. The second argument must be --user-data-dir=DIR, and DIR
    // is saved in the profile file. exec makes node itself the launched process, so its output and
    // exit reach the process handler.
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val file = LocalFileSystem.getInstance().findFileByPath(script.toString())!!
    val type = XBreakpointType.EXTENSION_POINT_NAME.extensionList.filterIsInstance<JavaScriptBreakpointType>().single()
    // Breakpoint lines are 0-based here, so 2 is `return sum`.
    XDebuggerManager.getInstance(project).breakpointManager.addLineBreakpoint(type, file.url, 2, type.createBreakpointProperties(file, 2))
    // The script's file URI serves as the page URL, and the browser's id is passed as engineId.
    val configuration = configuration(project, script.toUri().toString(), browser.id.toString())

    runner.execute(ExecutionEnvironment(DefaultDebugExecutor.getDebugExecutorInstance(), runner, project, configuration))

    // One deadline, 20 s after launch, bounds both the wait for the session and the wait for the
    // pause.
    val deadline = System.currentTimeMillis() + 20000
    while (XDebuggerManager.getInstance(project).currentSession == null && System.currentTimeMillis() < deadline) Thread.sleep(20)
    // Fails with NullPointerException if no session started before the deadline.
    val session = XDebuggerManager.getInstance(project).currentSession!!
    val processHandler = session.debugProcess.processHandler
    val output = StringBuffer()
    // Output is collected in a synchronized StringBuffer, since process events arrive off the test
    // thread. It serves as the failure message of the assertions below.
    processHandler.addProcessListener(object : ProcessListener {
      override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
        output.append(event.text)
      }
    })
    try {
      while (session.currentPosition?.line != 2 && System.currentTimeMillis() < deadline) Thread.sleep(20)
      // If the deadline passed before the pause, this fails and shows the process output.
      assertTrue(session.isSuspended, output.toString())
      assertEquals(file, session.currentPosition!!.file)
      assertEquals(2, session.currentPosition!!.line)

      // the paused frame's evaluator: a value, an object's properties, and a thrown exception as an error
      val evaluator = session.suspendContext!!.activeExecutionStack!!.topFrame!!.evaluator!!
      // a + b is 1 + 2, so the value string is "3"; the evaluated XValue must be a VariableView.
      assertEquals("3", (evaluate(evaluator, "a + b").get(10, TimeUnit.SECONDS) as VariableView).value!!.valueString)
      // The parentheses make the braces an object literal rather than a block. Its properties come
      // back in insertion order, sum then args.
      val children = children(evaluate(evaluator, "({sum: a + b, args: [a, b]})").get(10, TimeUnit.SECONDS))
      assertEquals(listOf("sum", "args"), (0 until children.size()).map { children.getName(it) })
      assertEquals("3", (children.getValue(0) as VariableView).value!!.valueString)
      assertEquals(ValueType.ARRAY, (children.getValue(1) as VariableView).value!!.type)
      // A ReferenceError for the undefined name reaches errorOccurred, so get throws
      // ExecutionException whose cause carries the engine's message.
      val thrown = assertThrows(ExecutionException::class.java) { evaluate(evaluator, "missing + 1").get(10, TimeUnit.SECONDS) }
      assertTrue("missing is not defined" in thrown.cause!!.message!!, thrown.cause!!.message)

      // the paused frame's tree: its scope chain, the local scope with the function's variables and their values
      val scopes = children(session.suspendContext!!.activeExecutionStack!!.topFrame!!)
      val scopeNames = (0 until scopes.size()).map { scopes.getName(it) }
      assertEquals("Local (add)", scopeNames.first(), scopeNames.toString())
      assertEquals("Global", scopeNames.last(), scopeNames.toString())
      // The first scope's children are the function's local variables.
      val locals = children(scopes.getValue(0))
      val values = (0 until locals.size()).associate { locals.getName(it) to (locals.getValue(it) as VariableView).value!! }
      assertEquals(mapOf("a" to "1", "b" to "2", "sum" to "3"), values.filterKeys { it != "this" }.mapValues { it.value.valueString })
      // the frame's receiver closes the local scope: a plain call's `this` is the global object
      assertEquals(listOf("a", "b", "sum", "this"), values.keys.toList())
      // In a plain call, `this` is an object, so its type is OBJECT.
      assertEquals(ValueType.OBJECT, values.getValue("this").type)

      // Once resumed, node runs console.log and exits, and waitFor must see that exit within 20 s.
      session.debugProcess.resume(session.suspendContext)
      assertTrue(processHandler.waitFor(20000), output.toString())
      assertTrue(output.contains("sum 3"), output.toString())
      // the browser's fresh profile folder goes when the browser ends
      val profile = Path.of(Files.readString(folder.resolve("profile")).trim())
      // deadline + 20000 allows the cleanup up to 20 s past the launch deadline, that is, at most
      // 40 s after launch.
      while (Files.exists(profile) && System.currentTimeMillis() < deadline + 20000) Thread.sleep(20)
      assertFalse(Files.exists(profile), profile.toString())
    }
    finally {
      // Runs even when an assertion fails, so node does not outlive the test.
      processHandler.destroyProcess()
    }
  }

  @Test
  fun `Debug of a page served over HTTP stops in the page's script with its project file, with and without a URL mapping`(@TempDir folder: Path) {
    // Looks for chromium on PATH; the test is skipped when it is missing.
    val chromium = System.getenv("PATH").split(java.io.File.pathSeparator).map { Path.of(it, "chromium") }.firstOrNull(Files::isExecutable)
    assumeTrue(chromium != null, "chromium is not installed")
    val script = Files.writeString(folder.resolve("app.js"), "function add(a, b) {\n  const sum = a + b\n  return sum\n}\nadd(1, 2)\n")
    Files.writeString(folder.resolve("index.html"), "<html><body><script src=\"app.js\"></script></body></html>\n")
    // Port 0 lets the system pick a free port, read back later from server.address.port. A backlog
    // of 0 uses the system default.
    val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    server.createContext("/") { exchange ->
      val bytes = Files.readAllBytes(folder.resolve(exchange.requestURI.path.removePrefix("/")))
      // The content length sent is the file size in bytes.
      exchange.sendResponseHeaders(200, bytes.size.toLong())
      exchange.responseBody.use { it.write(bytes) }
    }
    server.start()
    // The wrapper passes every runner argument unchanged to chromium, which runs headless and
    // without its sandbox.
    val browser = WebBrowserManager.getInstance().addBrowser(UUID.randomUUID(), BrowserFamily.CHROME, "Served page test browser",
                                                             executable(folder.resolve("browser"), "exec '$chromium' --headless --no-sandbox \"$@\"").toString())
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val file = LocalFileSystem.getInstance().findFileByPath(script.toString())!!
    val type = XBreakpointType.EXTENSION_POINT_NAME.extensionList.filterIsInstance<JavaScriptBreakpointType>().single()
    XDebuggerManager.getInstance(project).breakpointManager.addLineBreakpoint(type, file.url, 1, type.createBreakpointProperties(file, 1))
    try {
      // The same page is debugged twice, first without mappings and then with the folder mapped to
      // the server root. Both runs must stop in the project's app.js.
      for (mapped in listOf(false, true)) {
        val configuration = configuration(project, "http://localhost:${server.address.port}/index.html", browser.id.toString())
        // Maps the local folder to the server's root URL.
        if (mapped) configuration.mappings.add(RemoteUrlMappingBean(folder.toString(), "http://localhost:${server.address.port}/"))
        // The previous iteration's session may still be current, so the wait below looks for a
        // session that is not this one by identity.
        val before = XDebuggerManager.getInstance(project).currentSession

        runner.execute(ExecutionEnvironment(DefaultDebugExecutor.getDebugExecutorInstance(), runner, project, configuration))

        val deadline = System.currentTimeMillis() + 30000
        while (XDebuggerManager.getInstance(project).currentSession === before && System.currentTimeMillis() < deadline) Thread.sleep(20)
        val session = XDebuggerManager.getInstance(project).currentSession!!
        try {
          // Unlike the node test, this waits for any pause and then asserts where it is.
          while (!session.isSuspended && System.currentTimeMillis() < deadline) Thread.sleep(20)
          assertEquals(file, session.currentPosition?.file, "mapped: $mapped")
          assertEquals(1, session.currentPosition!!.line)
        }
        finally {
          // Each iteration ends its own browser before the next run starts.
          session.debugProcess.processHandler.destroyProcess()
        }
      }
    }
    finally {
      // stop(0) closes the server without waiting for open exchanges.
      server.stop(0)
    }
  }

  /** The variables of the paused top frame's first (local) scope, by name, with their values. */
  private fun locals(session: XDebugSession): Map<String, String?> {
    // Index 0 of the top frame's scopes is taken as the local scope. A value is null where its
    // view has none.
    val locals = children(children(session.suspendContext!!.activeExecutionStack!!.topFrame!!).getValue(0))
    return (0 until locals.size()).associate { locals.getName(it) to (locals.getValue(it) as VariableView).value?.valueString }
  }

  @Test
  fun `with return values watched, a function paused at its return and its caller after the step out show what it returned`(@TempDir folder: Path) {
    val node = System.getenv("PATH").split(java.io.File.pathSeparator).map { Path.of(it, "node") }.firstOrNull(Files::isExecutable)
    assumeTrue(node != null, "node is not installed")
    // Lines (0-based): 1 is `const sum = a + b`, 2 is `return sum`, 4 is `const r = add(1, 2)`,
    // and 5 is console.log.
    val script = Files.writeString(folder.resolve("app.js"), "function add(a, b) {\n  const sum = a + b\n  return sum\n}\nconst r = add(1, 2)\nconsole.log('sum ' + r)\n")
    val browser = WebBrowserManager.getInstance().addBrowser(UUID.randomUUID(), BrowserFamily.CHROME, "Return value test browser", executable(
      folder.resolve("browser"), "exec '$node' --inspect-brk=\${1#--remote-debugging-port=} '$script'").toString())
    // This browser script takes only the port from the first argument and records no profile path.
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val file = LocalFileSystem.getInstance().findFileByPath(script.toString())!!
    val type = XBreakpointType.EXTENSION_POINT_NAME.extensionList.filterIsInstance<JavaScriptBreakpointType>().single()
    XDebuggerManager.getInstance(project).breakpointManager.addLineBreakpoint(type, file.url, 1, type.createBreakpointProperties(file, 1))

    runner.execute(ExecutionEnvironment(DefaultDebugExecutor.getDebugExecutorInstance(), runner, project, configuration(project, script.toUri().toString(), browser.id.toString())))

    val deadline = System.currentTimeMillis() + 30000
    while (XDebuggerManager.getInstance(project).currentSession == null && System.currentTimeMillis() < deadline) Thread.sleep(20)
    val session = XDebuggerManager.getInstance(project).currentSession!!
    // Polls until the session is suspended at the given 0-based line or the shared 30 s deadline
    // passes. It then asserts the line, so a timeout fails showing where the session actually
    // stopped.
    fun awaitLine(line: Int) {
      while ((!session.isSuspended || session.currentPosition?.line != line) && System.currentTimeMillis() < deadline) Thread.sleep(20)
      assertEquals(line, session.currentPosition?.line)
    }
    // the toggle the debug process puts in the debugger's settings menu
    val settings = DefaultActionGroup()
    // Only the third group, for settings, is inspected; the two toolbar groups are discarded.
    // Exactly one ToggleAction must be in the settings group.
    session.debugProcess.registerAdditionalActions(DefaultActionGroup(), DefaultActionGroup(), settings)
    val watch = settings.getChildren(null).filterIsInstance<ToggleAction>().single()
    // The event's data context answers only the project key, with this project; every other key
    // gets null.
    val event = AnActionEvent.createFromDataContext("DebuggerToolbar", null, DataContext { if (it == CommonDataKeys.PROJECT.name) project else null })
    try {
      awaitLine(1)
      watch.setSelected(event, true)
      assertTrue(locals(session).keys.none { it == "Return value" })

      session.debugProcess.startStepOver(session.suspendContext)
      awaitLine(2)
      assertEquals("3", locals(session)["Return value"])

      session.debugProcess.startStepOut(session.suspendContext)
      awaitLine(5)
      assertEquals("3", locals(session)["Return value"])
    }
    finally {
      // Switches the toggle back off even when an assertion failed.
      watch.setSelected(event, false)
      session.debugProcess.processHandler.destroyProcess()
    }
  }
}
