package com.intellij.javascript.debugger

import com.intellij.execution.DefaultExecutionResult
import com.intellij.execution.ExecutionResult
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.OSProcessHandler
import com.intellij.ide.browsers.BrowserFamily
import com.intellij.ide.browsers.WebBrowser
import com.intellij.util.Url
import com.intellij.xdebugger.XDebugSession
import org.jetbrains.wip.WipRemoteVmConnection
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.nio.file.Files

/**
 * Debugs pages in a Chrome-family browser: starts it with its remote debugging port open on a fresh profile and the page,
 * and connects to the page over the DevTools protocol. Stopping the session ends the browser.
 */
class ChromeDebugEngine : JavaScriptDebugEngine("chrome", BrowserFamily.CHROME) {
  override fun createDebugProcess(session: XDebugSession,
                                  browser: WebBrowser,
                                  fileFinder: DebuggableFileFinder,
                                  url: Url?,
                                  executionResult: ExecutionResult?,
                                  adjustBrowserSettings: Boolean): JavaScriptDebugProcess<WipRemoteVmConnection> {
    val port = ServerSocket(0).use { it.localPort }
    val commandLine = GeneralCommandLine(browser.path ?: "chromium", "--remote-debugging-port=$port",
                                         "--user-data-dir=${Files.createTempDirectory("js-debug-profile")}")
    url?.let { commandLine.addParameter(it.toExternalForm()) }
    val processHandler = OSProcessHandler(commandLine)
    val connection = WipRemoteVmConnection()
    val process = object : JavaScriptDebugProcess<WipRemoteVmConnection>(session, fileFinder, connection,
                                                                          executionResult ?: DefaultExecutionResult(null, processHandler)) {}
    connection.executeOnStart { process.cssManager = it.cssManager }
    processHandler.startNotify()
    connection.open(InetSocketAddress(InetAddress.getLoopbackAddress(), port))
    return process
  }
}
