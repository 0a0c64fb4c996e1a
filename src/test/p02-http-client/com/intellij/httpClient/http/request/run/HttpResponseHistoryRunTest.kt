/*
 * Runs single HTTP requests through run configurations against loopback servers and checks what
 * each run leaves behind. That covers the console text, the response files and request log in the
 * project's history folder, the cookie file, `>>` output files and the link written into a scratch
 * file. The run helper builds a configuration of the registered type for the first request without
 * an environment, executes it and waits for its process to end. It then returns the console text.
 * Tests pull the saved response name out of that text with a regex and use it to find files under
 * HttpRequestHistoryManager's default directory.
 */
package com.intellij.httpClient.http.request.run

import com.intellij.execution.configurations.ConfigurationType
import com.intellij.execution.console.ConsoleViewWrapperBase
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessListener
import com.intellij.httpClient.http.request.run.config.HttpRequestRunConfiguration
import com.intellij.httpClient.http.request.run.config.HttpRequestRunConfigurationType
import com.intellij.httpClient.http.request.run.config.HttpRequestRunType
import com.intellij.ide.scratch.ScratchRootType
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.sun.net.httpserver.HttpServer
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.fail
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import javax.swing.SwingUtilities

class HttpResponseHistoryRunTest {
  @TempDir
  lateinit var folder: Path

  /**
   * Returns the full console text of one finished run; the assertion fails if the process has not
   * terminated within 20 seconds.
   */
  private fun run(project: Project, file: Path): String {
    val type = ExtensionPointName<ConfigurationType>("com.intellij.configurationType").extensionList
      .filterIsInstance<HttpRequestRunConfigurationType>().single()
    val configuration = (type.configurationFactories.single() as HttpRequestRunConfigurationType.Factory).createTemplateConfiguration(project)
    configuration.settings.filePath = file.toString()
    configuration.settings.runType = HttpRequestRunType.SINGLE_REQUEST
    // Index 1 is the first request of the file.
    configuration.settings.index = 1
    configuration.settings.setNoEnvironment()
    val result = (configuration.getState(DefaultRunExecutor.getRunExecutorInstance()) as RunHttpRequestProfileState).execute()
    val finished = CountDownLatch(1)
    // The listener is added before startNotify, so a quick termination cannot happen before anyone
    // is listening.
    result.processHandler.addProcessListener(object : ProcessListener {
      override fun processTerminated(event: ProcessEvent) = finished.countDown()
    })
    result.processHandler.startNotify()
    assertTrue(finished.await(20, TimeUnit.SECONDS))
    val view = (result.executionConsole as ConsoleViewWrapperBase).delegate as ConsoleViewImpl
    // Output may still be buffered in the console; flushing moves it into the editor document read
    // on the next line.
    view.flushDeferredText()
    return view.editor.document.text
  }

  // A run shows the response in its console (status line, headers, saved file,
  // status, cookie jar) and keeps the body in a file of the request history, logging the request
  // (its query too) there; a second response of the same second gets a name of its own, listed first.
  @Test
  fun `a response is shown and kept in the request history`() {
    val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    server.createContext("/items") { exchange ->
      val answer = "[\"ann\"]".toByteArray()
      exchange.responseHeaders.add("X-Served-By", "test")
      exchange.responseHeaders.add("Content-Type", "application/json")
      exchange.responseHeaders.add("Set-Cookie", "session=s1; Path=/")
      exchange.sendResponseHeaders(200, answer.size.toLong())
      exchange.responseBody.use { it.write(answer) }
    }
    server.start()
    try {
      // The query and the X-User header are part of the request; the log check expects both back
      // exactly as written here.
      val file = Files.writeString(folder.resolve("api.http"), "GET http://localhost:${server.address.port}/items?page=2&q=pen\nX-User: ann\n")
      val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
      // The same request is run twice in a row so that the two responses are saved at nearly the
      // same time and need different names.
      val first = run(project, file)
      val second = run(project, file)

      assertTrue("HTTP/1.1 200 OK" in first && "x-served-by: test" in first.lowercase(), first)
      assertTrue("Response code: 200" in first && "Cookies are preserved between requests:" in first, first)
      val history = HttpRequestHistoryManager.getDefaultDirectoryPath(project)
      // Takes the token after "Response file saved." and the "> " on the next line; fail reports
      // the whole console text when it is absent.
      val names = listOf(first, second).map { out -> Regex("Response file saved.\\n> (\\S+)").find(out)?.groupValues?.get(1) ?: fail(out) }
      // Two distinct names show that the second response did not overwrite the first.
      assertEquals(2, names.toSet().size, names.toString())
      names.forEach { assertTrue(Files.readString(history.resolve(it)).contains("\"ann\""), it) }
      val log = Files.readString(history.resolve("http-requests-log.http"))
      // The log begins with the request followed by "<> " and the second run's name, so the newest
      // entry comes first; the first name must appear further down.
      assertTrue(log.startsWith("GET http://localhost:${server.address.port}/items?page=2&q=pen\nX-User: ann\n\n<> ${names[1]}"), log)
      assertTrue("<> ${names[0]}" in log, log)
      // A cookie line ends with the path, name and value, tab-separated, and a trailing tab, e.g.
      // "\t/\tsession\ts1\t".
      assertTrue(Files.readAllLines(history.resolve("http-client.cookies")).any { it.endsWith("\t/\tsession\ts1\t") }, history.toString())

      // The registered history action opens the log, read as a request file.
      val report = Launcher.run(arrayOf(folder.toString(), "RESTClient.ShowHistory", "api.http")) {}
      // An action id and a file name after the folder make the launcher perform that action; a
      // zero exit code and a "performed action" line show it ran.
      assertEquals(0, report.exitCode, report.lines.joinToString("\n"))
      assertTrue(report.lines.any { it.startsWith("performed action: RESTClient.ShowHistory") }, report.lines.joinToString("\n"))
      // The log file opened through the new project's history manager holds the same text as the
      // file read from disk.
      assertEquals(log, HttpRequestHistoryManager.getInstance(report.project!!).getLogFile().text)
    }
    finally {
      server.stop(0)
    }
  }

  // The body also goes to the request's `>>` file, its folder made; a file there gets a new name beside
  // it, unless the request says `>>!`.
  @Test
  fun `a response is saved to the request's output file`() {
    // Incremented on each request, so the bodies are [1], [2] and [3] in run order.
    var count = 0
    val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    server.createContext("/items") { exchange ->
      val answer = "[${++count}]".toByteArray()
      exchange.responseHeaders.add("Content-Type", "application/json")
      exchange.sendResponseHeaders(200, answer.size.toLong())
      exchange.responseBody.use { it.write(answer) }
    }
    server.start()
    try {
      val request = "GET http://localhost:${server.address.port}/items\n\n"
      // The out folder does not exist yet; the first run has to create it.
      val file = Files.writeString(folder.resolve("api.http"), "$request>> out/items.json\n")
      val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
      run(project, file)
      run(project, file)
      // The "!" in ">>!" makes the third run overwrite out/items.json instead of choosing a new
      // name.
      Files.writeString(file, "$request>>! out/items.json\n")
      run(project, file)
      // Traced: run 1 writes [1] to items.json, run 2 finds it taken and writes [2] to
      // items-1.json, and run 3 overwrites items.json with [3].
      assertEquals(listOf("[3]", "[2]"), listOf("items.json", "items-1.json").map { Files.readString(folder.resolve("out").resolve(it)) })
    }
    finally {
      server.stop(0)
    }
  }

  // A request run from a scratch file gets a "<>" link to its saved response under it (the
  // registered execution helper service gives scratch files their post-processor).
  @Test
  fun `a scratch request gets a link to its response`() {
    val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    server.createContext("/items") { exchange ->
      exchange.responseHeaders.add("Content-Type", "application/json")
      exchange.sendResponseHeaders(200, 2)
      exchange.responseBody.use { it.write("[]".toByteArray()) }
    }
    server.start()
    // The project is opened before the scratch file is created, and the scratch file's name comes
    // from the temporary folder.
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    // The !! fails the test if no scratch file could be created.
    val scratch = ScratchRootType.getInstance().createScratchFile(project, "${folder.fileName}.http", null,
                                                                  "GET http://localhost:${server.address.port}/items\n")!!
    try {
      // The scratch file's path is handed to the run helper as a plain file path; name stays null
      // if the console shows no saved file.
      val name = Regex("Response file saved.\\n> (\\S+)").find(run(project, Path.of(scratch.path)))?.groupValues?.get(1)
      // An empty task run and waited for on the Swing event thread lets the tasks already queued
      // there finish before the document is read.
      SwingUtilities.invokeAndWait {}
      // Expected: the request line, a blank line, then "<> " and the saved response name.
      assertEquals("GET http://localhost:${server.address.port}/items\n\n<> $name\n", FileDocumentManager.getInstance().getDocument(scratch)!!.text)
    }
    finally {
      server.stop(0)
      // @TempDir cleans only folder, so the scratch file is deleted here.
      Files.delete(Path.of(scratch.path))
    }
  }
}
