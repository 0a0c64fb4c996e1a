/*
 * Starts a JavaScript debug session that also gathers coverage. The starter asks the engine from
 * the engine-and-browser pair to build a debug process for the given browser, file finder and URL.
 * It then ties the runner to the protocol's lifetime: onProtocolStart runs once the connection
 * starts, with its VM, and onProtocolStop runs as the process's pre-stop action, with the
 * execution environment.
 */
package com.intellij.javascript.debugger.coverage

import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.ide.browsers.WebBrowser
import com.intellij.javascript.debugger.DebuggableFileFinder
import com.intellij.javascript.debugger.JavaScriptDebugEngine
import com.intellij.openapi.util.Pair
import com.intellij.util.Url
import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebugProcessStarter
import com.intellij.xdebugger.XDebugSession
import org.jetbrains.wip.WipVm

// Creates the debug process and collects coverage between protocol start and stop.
class WipCoverageProgramRunnerStartSessionInlinedStartSessionClosure(private val engineAndBrowser: Pair<JavaScriptDebugEngine, WebBrowser>,
                                                                     private val fileFinder: DebuggableFileFinder,
                                                                     private val url: Url?,
                                                                     private val runner: WipCoverageProgramRunner,
                                                                     private val environment: ExecutionEnvironment) : XDebugProcessStarter() {
  override fun start(session: XDebugSession): XDebugProcess {
    val debugProcess = engineAndBrowser.first
      .createDebugProcess(session, engineAndBrowser.second, fileFinder, url, null, true)
    // The start callback gets the connection's VM, which is cast to WipVm so the runner can use it
    // to begin collecting coverage.
    debugProcess.connection.executeOnStart { runner.onProtocolStart(debugProcess, it as WipVm) }
    // Assigning the property replaces any earlier before-stop action, so only this hook runs
    // before the process stops.
    debugProcess.beforeStopAction = { runner.onProtocolStop(debugProcess, environment) }
    return debugProcess
  }
}
