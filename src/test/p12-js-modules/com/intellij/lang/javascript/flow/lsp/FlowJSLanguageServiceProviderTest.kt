/*
 * Starts a host project over a folder holding a Flow project and a fake flow executable. The
 * executable is a node script that appends "lsp" to a starts file on each launch and speaks just
 * enough LSP over stdio. The test finds the registered FlowJSLanguageServiceProvider, asks it for
 * a file's service and waits until that server reports it has started. It then runs the registered
 * restart action and waits for a second launch. The starts file counts launches across the run,
 * and the server manager holds the one server both the provider and the action work on.
 */
package com.intellij.lang.javascript.flow.lsp

import com.intellij.lang.javascript.flow.FlowJSServerManager
import com.intellij.lang.javascript.flow.FlowJSSettingsManager
import com.intellij.lang.javascript.service.JSLanguageServiceProvider
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

/**
 * The registered Flow language service provider gives the Flow server of a file's .flowconfig folder once it runs
 * (here `flow lsp` is a small node script answering initialize and shutdown); the registered restart action is enabled
 * only while a server runs, and stops it and starts a new one.
 */
class FlowJSLanguageServiceProviderTest {
  @Test
  fun `the provider gives the running Flow server, and the restart action runs a new one`(@TempDir folder: Path) {
    val flowProject = Files.createDirectories(folder.resolve("app"))
    Files.writeString(flowProject.resolve(".flowconfig"), "[options]\n")
    Files.writeString(flowProject.resolve("a.js"), "// @flow\nlet a: number = 1;\n")
    val starts = folder.resolve("starts")
    // The script collects stdin chunks until a whole Content-Length header and body are there. On
    // a short body it returns and keeps the buffer for the next chunk. It answers initialize and
    // shutdown, exits on exit, and ignores anything else.
    val flow = Files.writeString(folder.resolve("flow"), """#!/usr/bin/env node
      |require("fs").appendFileSync("$starts", "lsp\n");
      |let buffer = Buffer.alloc(0);
      |function send(id, result) {
      |  const body = JSON.stringify({jsonrpc: "2.0", id, result});
      |  process.stdout.write("Content-Length: " + Buffer.byteLength(body) + "\r\n\r\n" + body);
      |}
      |process.stdin.on("data", chunk => {
      |  buffer = Buffer.concat([buffer, chunk]);
      |  for (let end; (end = buffer.indexOf("\r\n\r\n")) >= 0;) {
      |    const length = +/Content-Length: (\d+)/.exec(buffer.slice(0, end).toString())[1];
      |    if (buffer.length < end + 4 + length) return;
      |    const message = JSON.parse(buffer.slice(end + 4, end + 4 + length).toString());
      |    buffer = buffer.slice(end + 4 + length);
      |    if (message.method === "initialize") send(message.id, {capabilities: {}});
      |    else if (message.method === "shutdown") send(message.id, null);
      |    else if (message.method === "exit") process.exit(0);
      |  }
      |});
      |""".trimMargin())
    // flowPath points straight at this script, so it must be executable to be launched.
    flow.toFile().setExecutable(true)
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    // The path is set before any service is asked for, so the server is made with this executable.
    FlowJSSettingsManager.getInstance(project).rawSettings.flowPath = flow.toString()
    val file = LocalFileSystem.getInstance().findFileByNioFile(flowProject.resolve("a.js"))!!

    val provider = JSLanguageServiceProvider.getProviders(project).filterIsInstance<FlowJSLanguageServiceProvider>().single()
    // The @flow file is a candidate for highlighting, but its folder is not.
    assertTrue(provider.isHighlightingCandidate(file))
    assertFalse(provider.isHighlightingCandidate(file.parent))
    val action = ActionManager.getInstance().getAction("FlowJSRestartAllServersAction")
    // Builds an event whose data context carries only the project, runs the action's update on it
    // and reads the resulting enabled state.
    fun enabled(): Boolean {
      val event = AnActionEvent.createFromDataContext("test", null,
                                                      SimpleDataContext.builder().add(CommonDataKeys.PROJECT, project).build())
      action.update(event)
      return event.presentation.isEnabled
    }
    // Polls every 50 ms for up to 20 seconds and returns quietly on timeout. The assertions that
    // follow are what report a failure.
    fun waitFor(condition: () -> Boolean) {
      val deadline = System.currentTimeMillis() + 20_000
      while (!condition() && System.currentTimeMillis() < deadline) Thread.sleep(50)
    }

    // asking for the file's server makes it and starts it; the provider gives it once it runs
    provider.getService(file)
    // The single getService call above leaves exactly one server in the manager, and it is the
    // LSP-based one.
    val server = FlowJSServerManager.getInstance(project).allServers.single() as FlowJSLspService
    assertEquals(listOf(server), provider.allServices)
    waitFor { server.isServiceStarted }
    assertSame(server, provider.getService(file))
    assertTrue(enabled())

    val event = AnActionEvent.createFromDataContext("test", null, SimpleDataContext.builder().add(CommonDataKeys.PROJECT, project).build())
    action.actionPerformed(event)
    // Two lines in starts mean the script was launched a second time. Waiting for the server to
    // report started again as well makes sure the relaunch has finished before the checks.
    waitFor { Files.readAllLines(starts).size == 2 && server.isServiceStarted }
    assertEquals(2, Files.readAllLines(starts).size)
    // The restart keeps the same service object, so the provider still gives that instance.
    assertSame(server, provider.getService(file))
    assertTrue(enabled())
    // Disposes the one server the manager made.
    Disposer.dispose(server)
  }
}
