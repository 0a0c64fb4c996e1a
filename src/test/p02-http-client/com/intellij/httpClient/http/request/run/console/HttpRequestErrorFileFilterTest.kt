package com.intellij.httpClient.http.request.run.console

import com.intellij.execution.filters.OpenFileHyperlinkInfo
import com.intellij.httpClient.execution.common.CommonClientRequest
import com.intellij.httpClient.execution.common.CommonClientResponse
import com.intellij.httpClient.http.request.HttpRequestTestFiles
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.run.RestClientResponseErrorHandlerListener
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import java.net.URISyntaxException
import java.nio.file.Files

class HttpRequestErrorFileFilterTest {
  private val project = HttpRequestTestFiles.project

  // Job 1 (a request with a missing host is reported as an error): the error names the position of
  // the unset variable in the .http file, and the run console's filter makes that position a link.
  @Test
  fun `the unset host variable of a failed request is linked to its place in the file`() {
    val path = Files.writeString(Files.createTempDirectory("http-error").resolve("api.http"), "GET http://{{host}}/items\n")
    val file = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(path)!!
    val request = HttpRequestTestFiles.parse(project, file).requestBlocks.single().request!!
    val errors = ArrayList<String>()
    val listener = object : RestClientResponseErrorHandlerListener() {
      override fun getRequestPointer(): SmartPsiElementPointer<HttpRequest> = SmartPointerManager.createPointer(request)
      override suspend fun processResponse(request: CommonClientRequest, response: CommonClientResponse) {}
      override fun onErrorResponse(response: String) { errors.add(response) }
    }
    listener.onErrorResponse(IllegalArgumentException(URISyntaxException("http://{{host}}/items", "Illegal character in authority", 7)))

    val line = errors.single().lines().first()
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
