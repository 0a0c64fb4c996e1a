/*
 * Debugs real node processes from a debug session to check line, conditional, logging and
 * exception breakpoints, smart step into, skipping library code, pausing, restart frame and the
 * debugger console. It also checks how a connection with nothing listening fails. One helper does
 * most of the work: it writes the script, opens the folder as a project, lets the test add
 * breakpoints and starts node with --inspect-brk on a free port. It then starts a session whose
 * debug process uses a WipRemoteVmConnection to that port, waits for the first pause and hands the
 * session to the test's check before destroying the process. Tests skip when no suitable node is
 * found. Breakpoint lines and positions count from 0.
 */
package com.intellij.javascript.debugger

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.console.LanguageConsoleView
import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessListener
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.javascript.debugger.breakpoints.JavaScriptBreakpointType
import com.intellij.javascript.debugger.breakpoints.JavaScriptExceptionBreakpointType
import com.intellij.javascript.debugger.execution.DebuggableProcessRunConfiguration
import com.intellij.javascript.debugger.execution.DebuggableProcessState
import com.intellij.javascript.debugger.settings.JavaScriptDebuggerSettings
import com.intellij.javascript.nodejs.debug.NodeDebugRunConfiguration
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.util.io.socketConnection.ConnectionStatus
import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebugProcessStarter
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebugSessionListener
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.XExpression
import com.intellij.xdebugger.breakpoints.XBreakpointType
import com.intellij.xdebugger.breakpoints.XLineBreakpoint
import com.intellij.xdebugger.impl.XDebugSessionImpl
import host.Launcher
import org.jetbrains.debugger.frame.CallFrameView
import org.jetbrains.wip.WipRemoteVmConnection
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.event.ActionEvent
import java.awt.event.KeyEvent
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import javax.swing.JComponent
import javax.swing.KeyStroke

class JavaScriptDebugProcessTest {
  /**
   * A run configuration with just enough for node to be launched and debugged: a null exe path
   * leaves it without an interpreter, and app.js is the script to run.
   */
  private class NodeConfiguration(override val effectiveExePath: String?, override val effectiveWorkingDirectory: String?)
    : DebuggableProcessRunConfiguration, NodeDebugRunConfiguration {
    private val interpreter = effectiveExePath?.let { NodeJsLocalInterpreter(it) }
    override fun getInterpreter() = interpreter
    override val inputPath = "app.js"
    override val envs = emptyMap<String, String>()
    override val isPassParentEnvs = true
    /**
     * The exe path is used as given.
     */
    override fun correctExePath(exePath: String) = exePath
    override fun getName() = "app"
  }

  /** Node waits on its first statement for the debugger, then runs the script. */
  private class NodeState(configuration: NodeConfiguration, environment: ExecutionEnvironment)
    : DebuggableProcessState<NodeConfiguration>(configuration, environment) {
    /**
     * super sets up the command line first. --inspect-brk goes before the script argument, because
     * node passes anything after the script to the script itself.
     */
    override fun configureCommandLine(commandLine: GeneralCommandLine, debugPort: Int) {
      super.configureCommandLine(commandLine, debugPort)
      commandLine.addParameters("--inspect-brk=$debugPort")
      addInputPathArg(commandLine)
    }
  }

  /**
   * Takes the first PATH entry holding an executable file named node, or null when none does, in
   * which case debugNode skips the test.
   */
  private fun findNode(): String? =
    System.getenv("PATH").split(java.io.File.pathSeparator).map { Path.of(it, "node") }.firstOrNull(Files::isExecutable)?.toString()

  /** Runs [source] as app.js under node --inspect-brk in a debug session ([repl]: with the debugger console, not node's output); [check] gets the session once it is paused. */
  private fun debugNode(folder: Path, source: String, setUp: (Project, VirtualFile) -> Unit, node: String? = findNode(), repl: Boolean = false,
                        check: (XDebugSession, WipRemoteVmConnection, ProcessHandler, StringBuffer) -> Unit) {
    assumeTrue(node != null, "node is not installed")
    val script = Files.writeString(folder.resolve("app.js"), source)
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    // Breakpoints are added here, before node starts and before the session exists, so they are in
    // place when the debugger connects.
    setUp(project, LocalFileSystem.getInstance().findFileByPath(script.toString())!!)

    val configuration = NodeConfiguration(node, folder.toString())
    val environment = ExecutionEnvironment(project, configuration)
    // Port 0 lets the system pick a free port, and the socket is closed at once so node can listen
    // on it.
    val port = ServerSocket(0).use { it.localPort }
    // The configurator makes the state start node on that port; blockingGet waits up to 10 seconds
    // for the result.
    val result = NodeState(configuration, environment).execute(DebugPortConfigurator.new(port)).blockingGet(10, TimeUnit.SECONDS)!!
    // A StringBuffer is used because output is appended from the process listener's thread while
    // the test reads it.
    val output = StringBuffer()
    // The listener is attached before startNotify, so no early output is lost.
    result.processHandler.addProcessListener(object : ProcessListener {
      override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
        output.append(event.text)
      }
    })
    result.processHandler.startNotify()
    try {
      val connection = WipRemoteVmConnection()
      val session = XDebuggerManager.getInstance(project).startSession(environment, object : XDebugProcessStarter() {
        override fun start(session: XDebugSession): XDebugProcess =
          object : JavaScriptDebugProcess<WipRemoteVmConnection>(session, LocalFileSystemFileFinder(), connection, result.takeUnless { repl }) {}
      })
      // The listener is registered before the connection opens, so the first pause cannot slip by.
      val paused = CountDownLatch(1)
      session.addSessionListener(object : XDebugSessionListener {
        override fun sessionPaused() = paused.countDown()
      })
      // Connects to node's inspector on the loopback address only after the session and its
      // listener exist.
      connection.open(InetSocketAddress(InetAddress.getLoopbackAddress(), port))

      // Waits up to 20 seconds for the first pause and shows node's output if it never comes.
      assertTrue(paused.await(20, TimeUnit.SECONDS), output.toString())
      check(session, connection, result.processHandler, output)
    }
    finally {
      // The node process is destroyed whatever the check did, including when it failed.
      result.processHandler.destroyProcess()
    }
  }

  @Test
  fun `a session on node stops at the line breakpoint of the project file and runs on when resumed`(@TempDir folder: Path) {
    // Captured in setUp so the check can compare the paused file with it.
    var file: VirtualFile? = null
    debugNode(folder, "function add(a, b) {\n  const sum = a + b\n  return sum\n}\nconsole.log('sum ' + add(1, 2))\n", { project, script ->
      file = script
      val type = XBreakpointType.EXTENSION_POINT_NAME.extensionList.filterIsInstance<JavaScriptBreakpointType>().single()
      XDebuggerManager.getInstance(project).breakpointManager.addLineBreakpoint(type, script.url, 2, type.createBreakpointProperties(script, 2))
    }) { session, connection, processHandler, output ->
      val position = session.currentPosition!!
      assertEquals(file, position.file)
      assertEquals(2, position.line)
      // The VM side holds exactly one breakpoint, and it has been resolved to a location in the
      // script.
      assertTrue(connection.vm!!.breakpointManager.breakpoints.single().isResolved)

      // After resuming, node runs to the end and prints sum 3, since add(1, 2) returns 3.
      session.debugProcess.resume(session.suspendContext)
      assertTrue(processHandler.waitFor(20000), output.toString())
      assertTrue(output.contains("sum 3"), output.toString())
    }
  }

  @Test
  fun `a breakpoint whose condition is false does not pause and its log expression prints where it pauses`(@TempDir folder: Path) {
    debugNode(folder, "for (let i = 0; i < 4; i++) {\n  const square = i * i\n}\n", { project, script ->
      val type = XBreakpointType.EXTENSION_POINT_NAME.extensionList.filterIsInstance<JavaScriptBreakpointType>().single()
      val breakpoint = XDebuggerManager.getInstance(project).breakpointManager.addLineBreakpoint(type, script.url, 1, type.createBreakpointProperties(script, 1))
      // Only i == 2 satisfies the condition, so the session pauses once and the log expression
      // prints once, with i=2.
      breakpoint.conditionExpression = XExpression { "i == 2" }
      breakpoint.logExpressionObject = XExpression { "'logged i=' + i" }
    }) { session, _, processHandler, output ->
      assertEquals(1, session.currentPosition!!.line)
      session.debugProcess.resume(session.suspendContext)
      assertTrue(processHandler.waitFor(20000), output.toString())
      // The logged text goes to the session's console, not to node's output, so it is read from
      // the console editor's document.
      val console = (session.consoleView as ConsoleViewImpl).editor.document.text
      assertTrue(console.contains("logged i=2\n"), console)
      // No other iteration logged anything.
      assertFalse(console.contains("logged i=0") || console.contains("logged i=1") || console.contains("logged i=3"), console)
    }
  }

  @Test
  fun `smart step into lists the calls of the paused line and stops in the chosen function`(@TempDir folder: Path) {
    val source = "function first(x) {\n  return x + 1\n}\nfunction second(y) {\n  return y * 2\n}\nconst r = first(1) + second(2)\nconsole.log(r)\n"
    debugNode(folder, source, { project, script ->
      val type = XBreakpointType.EXTENSION_POINT_NAME.extensionList.filterIsInstance<JavaScriptBreakpointType>().single()
      XDebuggerManager.getInstance(project).breakpointManager.addLineBreakpoint(type, script.url, 6, type.createBreakpointProperties(script, 6))
    }) { session, _, _, _ ->
      val handler = session.debugProcess.smartStepIntoHandler as JavaScriptSmartStepIntoHandler
      val variants = handler.computeSmartStepVariants(session.currentPosition!!)
      // Variants come in call order, each named by the called function.
      assertEquals(listOf("first", "second"), variants.map { it.methodExpression!!.text })

      val stepped = CountDownLatch(1)
      session.addSessionListener(object : XDebugSessionListener {
        override fun sessionPaused() = stepped.countDown()
      })
      handler.startStepInto(variants[1], session.suspendContext)
      assertTrue(stepped.await(20, TimeUnit.SECONDS))
      assertEquals(4, session.currentPosition!!.line)
    }
  }

  @Test
  fun `restart frame, offered on node below 17, stops again at the start of the paused function`(@TempDir folder: Path) {
    val oldNode = System.getenv("NODE_BELOW_17")
    // NODE_BELOW_17 must name an executable node older than 17; without it the test is skipped.
    assumeTrue(oldNode != null && Files.isExecutable(Path.of(oldNode)), "NODE_BELOW_17 names no node below 17")
    debugNode(folder, "function add(a, b) {\n  const sum = a + b\n  return sum\n}\nconsole.log('sum ' + add(1, 2))\n", { project, script ->
      val type = XBreakpointType.EXTENSION_POINT_NAME.extensionList.filterIsInstance<JavaScriptBreakpointType>().single()
      XDebuggerManager.getInstance(project).breakpointManager.addLineBreakpoint(type, script.url, 2, type.createBreakpointProperties(script, 2))
    }, oldNode) { session, _, _, _ ->
      val action = ActionManager.getInstance().getAction("JavaScriptDebugger.RestartFrame")!!
      val event = AnActionEvent.createFromDataContext("DebuggerToolbar", null, DataContext { if (it == CommonDataKeys.PROJECT.name) session.project else null })
      // The interpreter of the running configuration, whose version the action waits for.
      val interpreter = ((session as XDebugSessionImpl).executionEnvironment!!.runProfile as NodeDebugRunConfiguration).getInterpreter()!!
      // hidden until the interpreter's version is known
      action.update(event)
      assertFalse(event.presentation.isEnabledAndVisible)
      val deadline = System.currentTimeMillis() + 20000
      // Polls every 10 ms, for up to 20 seconds, until the interpreter's version has been read.
      while (interpreter.cachedVersion == null && System.currentTimeMillis() < deadline) Thread.sleep(10)
      action.update(event)
      assertTrue(event.presentation.isEnabledAndVisible)

      val restarted = CountDownLatch(1)
      session.addSessionListener(object : XDebugSessionListener {
        override fun sessionPaused() {
          if (session.currentPosition?.line == 1) restarted.countDown()
        }
      })
      action.actionPerformed(event)
      assertTrue(restarted.await(20, TimeUnit.SECONDS))
      // The frame is still add, entered again from its start.
      assertEquals("add", (session.currentStackFrame as CallFrameView).callFrame.functionName)
    }
  }

  @Test
  fun `an expression typed into the debugger console and entered is evaluated in the paused frame`(@TempDir folder: Path) {
    debugNode(folder, "function add(a, b) {\n  const sum = a + b\n  return sum\n}\nconsole.log('sum ' + add(1, 2))\n", { project, script ->
      val type = XBreakpointType.EXTENSION_POINT_NAME.extensionList.filterIsInstance<JavaScriptBreakpointType>().single()
      XDebuggerManager.getInstance(project).breakpointManager.addLineBreakpoint(type, script.url, 2, type.createBreakpointProperties(script, 2))
    }, repl = true) { session, _, _, _ ->
      val console = session.consoleView as LanguageConsoleView
      // sum is 3 at the paused return sum, so the expression should give 30.
      console.setInputText("sum * 10")
      val component = console.consoleEditor.component
      // Looks up the action bound to Enter in the console editor's focused input map and calls it
      // directly, so no keyboard focus is needed.
      val enter = component.getInputMap(JComponent.WHEN_FOCUSED)[KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0)]
      component.actionMap[enter].actionPerformed(ActionEvent(component, ActionEvent.ACTION_PERFORMED, null))

      val deadline = System.currentTimeMillis() + 20000
      // Polls every 10 ms, for up to 20 seconds, until 30 shows in the history.
      while (!console.historyViewer.document.text.contains("30") && System.currentTimeMillis() < deadline) Thread.sleep(10)
      assertTrue(console.historyViewer.document.text.contains("sum * 10\n"), console.historyViewer.document.text)
      assertTrue(console.historyViewer.document.text.contains("30"), console.historyViewer.document.text)
      // Entering moves the text into the history and leaves the input empty.
      assertEquals("", console.editorDocument.text)
    }
  }

  @Test
  fun `with library code skipped, a step into a function of a node_modules script does not stop in it`(@TempDir folder: Path) {
    // A library under node_modules that app.js requires by name.
    val library = Files.createDirectories(folder.resolve("node_modules/lib"))
    Files.writeString(library.resolve("index.js"), "exports.twice = function (x) {\n  return x * 2\n}\n")
    val settings = JavaScriptDebuggerSettings.getInstance()
    try {
      debugNode(folder, "const lib = require('lib')\nconst r = lib.twice(2) + 1\nconsole.log('r ' + r)\n", { project, script ->
        settings.isDoNotStepIntoLibraryCode = true
        val type = XBreakpointType.EXTENSION_POINT_NAME.extensionList.filterIsInstance<JavaScriptBreakpointType>().single()
        XDebuggerManager.getInstance(project).breakpointManager.addLineBreakpoint(type, script.url, 1, type.createBreakpointProperties(script, 1))
      }) { session, _, _, _ ->
        val stepped = CountDownLatch(1)
        session.addSessionListener(object : XDebugSessionListener {
          override fun sessionPaused() = stepped.countDown()
        })
        session.debugProcess.startStepInto(session.suspendContext)
        assertTrue(stepped.await(20, TimeUnit.SECONDS))
        assertEquals("app.js", session.currentPosition!!.file.name)
        assertEquals(2, session.currentPosition!!.line)
      }
    }
    finally {
      settings.isDoNotStepIntoLibraryCode = false
    }
  }

  @Test
  fun `a running script pauses when the session asks`(@TempDir folder: Path) {
    debugNode(folder, "let n = 0\nn++\nsetInterval(() => { n++ }, 20)\n", { project, script ->
      val type = XBreakpointType.EXTENSION_POINT_NAME.extensionList.filterIsInstance<JavaScriptBreakpointType>().single()
      XDebuggerManager.getInstance(project).breakpointManager.addLineBreakpoint(type, script.url, 1, type.createBreakpointProperties(script, 1))
    }) { session, _, _, output ->
      val resumed = CountDownLatch(1)
      val paused = CountDownLatch(1)
      session.addSessionListener(object : XDebugSessionListener {
        override fun sessionResumed() = resumed.countDown()
        override fun sessionPaused() = paused.countDown()
      })
      // The resumed latch makes sure the script is running again before the pause is asked for.
      session.debugProcess.resume(session.suspendContext)
      assertTrue(resumed.await(20, TimeUnit.SECONDS))
      session.debugProcess.startPausing()
      assertTrue(paused.await(20, TimeUnit.SECONDS), output.toString())
      // A pause leaves the session with a suspend context.
      assertTrue(session.suspendContext != null)
    }
  }

  @Test
  fun `a session on node with a RangeError breakpoint passes a caught TypeError and stops where a RangeError is thrown`(@TempDir folder: Path) {
    debugNode(folder, "try { null.x } catch (e) {}\nfunction check(x) {\n  throw new RangeError('too big')\n}\ncheck(2)\n", { project, _ ->
      val type = XBreakpointType.findType(JavaScriptExceptionBreakpointType::class.java)!!
      // An exception breakpoint for RangeError only, with no line breakpoints.
      XDebuggerManager.getInstance(project).breakpointManager.addBreakpoint(type, type.createProperties().also { it.exceptionName = "RangeError" })
    }) { session, _, _, _ ->
      assertEquals("app.js", session.currentPosition!!.file.name)
      assertEquals(2, session.currentPosition!!.line)
    }
  }

  @Test
  fun `a line breakpoint removed during the session no longer stops it, and the RangeError breakpoint then does`(@TempDir folder: Path) {
    var line: XLineBreakpoint<*>? = null
    val source = "function check(x) {\n  const y = x + 1\n  if (x == 2) throw new RangeError('too big')\n  return y\n}\n" +
                 "for (let i = 0; i < 3; i++) {\n  try { check(i) } catch (e) {}\n}\n"
    debugNode(folder, source, { project, script ->
      val manager = XDebuggerManager.getInstance(project).breakpointManager
      val exceptionType = XBreakpointType.findType(JavaScriptExceptionBreakpointType::class.java)!!
      manager.addBreakpoint(exceptionType, exceptionType.createProperties().also { it.exceptionName = "RangeError" })
      val type = XBreakpointType.EXTENSION_POINT_NAME.extensionList.filterIsInstance<JavaScriptBreakpointType>().single()
      line = manager.addLineBreakpoint(type, script.url, 1, type.createBreakpointProperties(script, 1))
    }) { session, _, _, _ ->
      assertEquals(1, session.currentPosition!!.line)
      XDebuggerManager.getInstance(session.project).breakpointManager.removeBreakpoint(line!!)
      val paused = CountDownLatch(1)
      session.addSessionListener(object : XDebugSessionListener {
        override fun sessionPaused() = paused.countDown()
      })
      session.debugProcess.resume(session.suspendContext)
      assertTrue(paused.await(20, TimeUnit.SECONDS))
      assertEquals(2, session.currentPosition!!.line)
    }
  }

  @Test
  fun `a session whose VM cannot be reached stops`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    // No exe path, so the configuration has no interpreter and no process is started.
    val configuration = NodeConfiguration(null, folder.toString())
    val connection = WipRemoteVmConnection()
    val session = XDebuggerManager.getInstance(project).startSession(ExecutionEnvironment(project, configuration), object : XDebugProcessStarter() {
      override fun start(session: XDebugSession): XDebugProcess =
        object : JavaScriptDebugProcess<WipRemoteVmConnection>(session, LocalFileSystemFileFinder(), connection) {}
    })
    // A free port that nothing listens on once the probing socket is closed.
    val port = ServerSocket(0).use { it.localPort }
    // A thread-safe list, as the states may be added from another thread.
    val states = java.util.concurrent.CopyOnWriteArrayList<ConnectionStatus>()
    connection.stateChanged { states.add(it.status) }

    assertThrows(ExecutionException::class.java) {
      // The open fails, and blockingGet rethrows the failure wrapped in ExecutionException.
      connection.open(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 300).blockingGet(10, TimeUnit.SECONDS)
    }
    // the failure stops the session, and stopping closes the connection (after the failed open returns)
    assertTrue(ConnectionStatus.CONNECTION_FAILED in states, states.toString())
    val deadline = System.currentTimeMillis() + 10000
    // Polls every 10 ms, for up to 10 seconds, until the connection reports DISCONNECTED.
    while (connection.state.status != ConnectionStatus.DISCONNECTED && System.currentTimeMillis() < deadline) Thread.sleep(10)
    assertEquals(ConnectionStatus.DISCONNECTED, connection.state.status)
    assertTrue(session.isStopped)
  }
}
