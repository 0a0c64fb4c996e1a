package com.intellij.httpClient.http.request.run.console

import com.intellij.execution.console.ConsoleViewWrapperBase
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.filters.OpenFileHyperlinkInfo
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
import java.nio.file.Files
import java.nio.file.Path

class HttpRequestErrorFileFilterTest {
  @TempDir
  lateinit var folder: Path

  // Job 1 (a request with a missing host is reported as an error): run from its run configuration, the
  // error names the position of the unset variable in the .http file, and the run console's filter
  // makes that position a link.
  @Test
  fun `the unset host variable of a failed request is linked to its place in the file`() {
    val path = Files.writeString(folder.resolve("api.http"), "GET http://{{host}}/items\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val configuration = HttpRequestRunConfigurationType.getInstance().configurationFactories[0]
      .createTemplateConfiguration(project) as HttpRequestRunConfiguration
    configuration.settings.filePath = path.toString()
    configuration.settings.runType = HttpRequestRunType.SINGLE_REQUEST
    configuration.settings.index = 1
    configuration.settings.setNoEnvironment()
    val result = (configuration.getState(DefaultRunExecutor.getRunExecutorInstance()) as RunHttpRequestProfileState).execute()
    result.processHandler.startNotify()
    assertTrue(result.processHandler.waitFor(20_000))
    val text = ((result.executionConsole as ConsoleViewWrapperBase).delegate as ConsoleViewImpl).editor.document.text
    val file = LocalFileSystem.getInstance().findFileByNioFile(path)!!

    val line = text.lines().first { it.startsWith("Cannot send the request") }
    val filter = HttpRequestErrorFileFilter.getInstance(project)
    val error = filter.getErrorInformation(line)!!
    assertEquals("the variable host has no value", error.message)
    // Printed one-based ("api.http:1:12"), kept zero-based for the link.
    assertEquals(0, error.position.documentLine)
    assertEquals(11, error.position.documentColumn)
    val link = filter.applyFilter(line, line.length)!!.resultItems.single()
    assertEquals(file, (link.hyperlinkInfo as OpenFileHyperlinkInfo).virtualFile)
    assertEquals("${file.presentableUrl}:1:12", line.substring(link.highlightStartOffset, link.highlightEndOffset))

    assertNull(filter.applyFilter("Connection refused: localhost/127.0.0.1:1", 41))
  }
}
