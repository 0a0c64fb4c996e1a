/*
 * Runs a one-request .http file from a run configuration in a project launched on a temporary
 * folder, waits for the run to end, then reads both the run console's document and what was
 * printed to System.out. The first test checks several things: the error filter parses the failure
 * line into a message and a zero-based position, four link lines are printed, clicking the first
 * quick-fix option writes an environment file, and an unrelated line is not matched. The second
 * test checks that an SSL configuration error points at the certificate value in the private
 * environment file. System.out is swapped only while the process runs and is restored in finally.
 */
package com.intellij.httpClient.http.request.run.console

import com.intellij.execution.console.ConsoleViewWrapperBase
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.httpClient.http.request.run.RunHttpRequestProfileState
import com.intellij.httpClient.http.request.run.config.HttpRequestRunConfiguration
import com.intellij.httpClient.http.request.run.config.HttpRequestRunConfigurationType
import com.intellij.httpClient.http.request.run.config.HttpRequestRunType
import com.intellij.openapi.vfs.LocalFileSystem
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.event.MouseEvent
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files
import java.nio.file.Path

class HttpRequestErrorFileFilterTest {
  /**
   * JUnit injects a fresh temporary folder for each test; both tests write api.http into it.
   */
  @TempDir
  lateinit var folder: Path

  // A request with a missing host is reported as an error: run from its run configuration, the
  // error names the position of the unset variable in the .http file, and the run console's filters
  // make that position and the fixes links; a fix acts on the variable's name.
  @Test
  fun `the unset host variable of a failed request is linked to its place in the file and to its fixes`() {
    // {{host}} is never given a value, since the run below uses no environment.
    val path = Files.writeString(folder.resolve("api.http"), "GET http://{{host}}/items\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val configuration = HttpRequestRunConfigurationType.getInstance().configurationFactories[0]
      .createTemplateConfiguration(project) as HttpRequestRunConfiguration
    configuration.settings.filePath = path.toString()
    configuration.settings.runType = HttpRequestRunType.SINGLE_REQUEST
    // Index 1 selects the file's only request.
    configuration.settings.index = 1
    configuration.settings.setNoEnvironment()
    val result = (configuration.getState(DefaultRunExecutor.getRunExecutorInstance()) as RunHttpRequestProfileState).execute()
    val printed = ByteArrayOutputStream()
    val out = System.out
    // Autoflush is on so each printed line reaches the buffer at once; the link lines are read
    // from this buffer afterwards.
    System.setOut(PrintStream(printed, true))
    try {
      result.processHandler.startNotify()
      // waitFor returns false if the process has not ended within 20 seconds, which fails the test
      // instead of hanging it.
      assertTrue(result.processHandler.waitFor(20_000))
    }
    finally {
      // Restored before any assertion runs, so a failing assertion does not leave output going
      // into the buffer.
      System.setOut(out)
    }
    // The run console wraps the ConsoleViewImpl; unwrapping it gives access to its editor
    // document.
    val console = (result.executionConsole as ConsoleViewWrapperBase).delegate as ConsoleViewImpl
    val text = console.editor.document.text
    val file = LocalFileSystem.getInstance().findFileByNioFile(path)!!

    // first() throws if no such line was printed, failing the test.
    val line = text.lines().first { it.startsWith("Cannot send the request") }
    val filter = HttpRequestErrorFileFilter.getInstance(project)
    val error = filter.getErrorInformation(line)!!
    assertEquals("the variable 'host' has no value", error.message)
    // Printed one-based ("api.http:1:12"), kept zero-based for the link.
    assertEquals(0, error.position.documentLine)
    assertEquals(11, error.position.documentColumn)
    // the console prints each link it finds with its text and target
    val links = printed.toString().lines().filter { it.startsWith("link: ") }
    assertEquals("link: ${file.presentableUrl}:1:12 -> ${file.path}:1:12", links.first())
    // The message argument shows every link line if the count differs.
    assertEquals(4, links.size, links.toString())

    // optionEnd is the offset just past the newline ending the line that starts with "1. "; it is
    // passed as that line's end offset, so the fix's highlight offsets are offsets in the whole
    // console document.
    val optionEnd = text.indexOf('\n', text.indexOf("1. ")) + 1
    // single() asserts that the option line yields exactly one link.
    val fix = HttpRequestErrorFixFilter().applyFilter(text.substring(text.indexOf("1. "), optionEnd), optionEnd)!!.resultItems.single()
    (fix.hyperlinkInfo as HttpRequestErrorFixFilter.ConsoleClickAction)
      .execute(project, console.editor, fix.highlightStartOffset, MouseEvent(console.editor.contentComponent, MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, 1, false))
    // The fix writes http-client.env.json into the folder, defining the variable under a "dev"
    // environment with the text "value".
    assertEquals("{\n  \"dev\": {\n    \"host\": \"value\"\n  }\n}\n", Files.readString(folder.resolve("http-client.env.json")))

    // 41 is the length of this line, passed as its end offset; the line has no file position in
    // it, so the filter returns null.
    assertNull(filter.applyFilter("Connection refused: localhost/127.0.0.1:1", 41))
  }

  // An SSL configuration error of a request run names its place in the environment file counted from 1, as
  // request errors do, and the console links that place.
  @Test
  fun `the place of an SSL configuration error is printed and linked counted from 1`() {
    val path = Files.writeString(folder.resolve("api.http"), "GET https://localhost:1/items\n")
    // The file holds plain text rather than a certificate, so the SSL setup for the request fails.
    Files.writeString(folder.resolve("cert.xyz"), "no certificate\n")
    // The private environment file is a single line, so the reported line is 1.
    val env = Files.writeString(folder.resolve("http-client.private.env.json"), """{"dev": {"SSLConfiguration": {"clientCertificate": "cert.xyz"}}}""")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val configuration = HttpRequestRunConfigurationType.getInstance().configurationFactories[0]
      .createTemplateConfiguration(project) as HttpRequestRunConfiguration
    configuration.settings.filePath = path.toString()
    configuration.settings.runType = HttpRequestRunType.SINGLE_REQUEST
    configuration.settings.index = 1
    // Selecting "dev" makes the run use the SSLConfiguration defined in the private environment
    // file.
    configuration.settings.environment = "dev"
    // checkConfiguration throws if the settings are rejected; passing here means the error must
    // come from the run itself.
    configuration.checkConfiguration()
    val result = (configuration.getState(DefaultRunExecutor.getRunExecutorInstance()) as RunHttpRequestProfileState).execute()
    val printed = ByteArrayOutputStream()
    val out = System.out
    System.setOut(PrintStream(printed, true))
    try {
      result.processHandler.startNotify()
      assertTrue(result.processHandler.waitFor(20_000))
    }
    finally {
      System.setOut(out)
    }
    val file = LocalFileSystem.getInstance().findFileByNioFile(env)!!
    // indexOf is zero-based, so +1 gives the one-based column of the opening quote of "cert.xyz".
    val column = Files.readString(env).indexOf("\"cert.xyz\"") + 1
    val text = ((result.executionConsole as ConsoleViewWrapperBase).delegate as ConsoleViewImpl).editor.document.text
    assertTrue(text.contains("SSL configuration error: ${file.presentableUrl}:1:$column\n"), text)
    // Only the first printed link line is compared.
    assertEquals("link: ${file.presentableUrl}:1:$column -> ${file.path}:1:$column", printed.toString().lines().first { it.startsWith("link: ") })
  }
}
