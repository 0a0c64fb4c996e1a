package com.intellij.javascript.debugger

import com.intellij.execution.DefaultExecutionResult
import com.intellij.execution.ExecutionResult
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.OSProcessHandler
import com.intellij.execution.process.ProcessAdapter
import com.intellij.execution.process.ProcessEvent
import com.intellij.ide.browsers.BrowserFamily
import com.intellij.ide.browsers.WebBrowser
import com.intellij.util.Url
import com.intellij.xdebugger.XDebugSession
import org.jetbrains.wip.WipRemoteVmConnection
import org.jetbrains.wip.protocol.page.Navigate
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.nio.file.Files

/**
 * Debugs pages in a Chrome-family browser: starts it with its remote debugging port open on a fresh profile and a blank page,
 * connects to the page over the DevTools protocol and then opens the URL in it, so that the page's scripts run under the
 * session's breakpoints and coverage. Stopping the session ends the browser.
 */
class ChromeDebugEngine : JavaScriptDebugEngine("chrome", BrowserFamily.CHROME) {
  override fun createDebugProcess(session: XDebugSession,
                                  browser: WebBrowser,
                                  fileFinder: DebuggableFileFinder,
                                  url: Url?,
                                  executionResult: ExecutionResult?,
                                  adjustBrowserSettings: Boolean): JavaScriptDebugProcess<WipRemoteVmConnection> {
    val port = ServerSocket(0).use { it.localPort }
    val profileDir = Files.createTempDirectory("js-debug-profile")
    val commandLine = GeneralCommandLine(browser.path ?: "chromium", "--remote-debugging-port=$port",
                                         "--user-data-dir=$profileDir", "about:blank")
    val processHandler = OSProcessHandler(commandLine)
    processHandler.addProcessListener(object : ProcessAdapter() {
      override fun processTerminated(event: ProcessEvent) {
        profileDir.toFile().deleteRecursively()
      }
    })
    executionResult?.processHandler?.addProcessListener(object : ProcessAdapter() {
      override fun processTerminated(event: ProcessEvent) {
        processHandler.destroyProcess()
      }
    })
    val connection = WipRemoteVmConnection()
    val process = object : JavaScriptDebugProcess<WipRemoteVmConnection>(session, fileFinder, connection,
                                                                          executionResult ?: DefaultExecutionResult(null, processHandler)) {
      // connects once the session's starter has added its start handlers (coverage), and opens the page after they ran
      override fun sessionInitialized() {
        super.sessionInitialized()
        connection.open(InetSocketAddress(InetAddress.getLoopbackAddress(), port))
          .onSuccess { vm -> url?.let { vm.commandProcessor.send(Navigate(it.toExternalForm())) } }
      }
    }
    connection.executeOnStart { process.cssManager = it.cssManager }
    processHandler.startNotify()
    return process
  }
}
