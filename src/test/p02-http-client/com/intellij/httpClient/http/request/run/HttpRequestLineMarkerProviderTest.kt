/*
 * Checks where HTTP request files get gutter run markers, both in a request file on disk and in
 * the embedded editor of the Endpoints panel. Each test opens a folder as a project with
 * Launcher.run. It then walks every leaf of the parsed file with leaves and asks the run-marker
 * contributor registered for the file's language about each leaf. requestText maps a marked leaf
 * back to its enclosing request, so the assertions can tell which request got the marker. The
 * embedded test also starts a loopback HTTP server and checks that invoking the marker's
 * navigation handler sends the request there.
 */
package com.intellij.httpClient.http.request.run

import com.intellij.codeInsight.daemon.LineMarkerProvider
import com.intellij.execution.lineMarker.RunLineMarkerContributor
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.microservices.endpoints.EmbeddedHttpClientEditor
import com.intellij.httpClient.http.request.microservices.endpoints.EmbeddedHttpClientEditorRunLineMarkerProvider
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.icons.AllIcons
import com.intellij.lang.LanguageExtension
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import com.sun.net.httpserver.HttpServer
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

class HttpRequestLineMarkerProviderTest {
  @TempDir
  lateinit var folder: Path

  /**
   * Collects leaves depth-first in document order: a childless element is its own leaf, otherwise
   * each child, from firstChild along nextSibling, is expanded recursively. The order matters
   * because the assertions compare lists by position and take the first matching leaves.
   */
  private fun leaves(element: PsiElement): List<PsiElement> =
    if (element.firstChild == null) listOf(element) else generateSequence(element.firstChild) { it.nextSibling }.flatMap { leaves(it) }.toList()

  /**
   * The !! throws when the leaf has no HttpRequest parent; trimming keeps trailing newlines out of
   * the compared text.
   */
  private fun requestText(element: PsiElement): String = PsiTreeUtil.getParentOfType(element, HttpRequest::class.java)!!.text.trim()

  // The registered run-marker contributor puts one run icon on each request that can run:
  // on its method, or on its scheme when it has no method; a request holding a placeholder gets none.
  @Test
  fun `each runnable request gets one run marker`() {
    // Three requests split by "###": one with a method, one starting with its scheme, one with a
    // {{$placeholder}} in its URL; the escaped \$ stops Kotlin from reading $placeholder as a
    // string template.
    val text = "GET http://localhost/a\n\n###\nhttp://localhost/b\n\n###\nPOST http://localhost/{{\$placeholder}}\n"
    val path = Files.writeString(folder.resolve("api.http"), text)
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(path)!!)!!
    // The contributor comes from the extension point for the file's language, so the test checks
    // the registered one rather than an instance built here.
    val contributor = LanguageExtension<RunLineMarkerContributor>("com.intellij.runLineMarkerContributor").forLanguage(file.language)!!

    // Leaves for which getInfo returns null are dropped, so the expected list of two pairs also
    // proves that no other leaf, including any in the placeholder request, gets a marker.
    val marked = leaves(file).mapNotNull { leaf -> contributor.getInfo(leaf)?.let { leaf to it } }
    assertEquals(listOf("GET" to "GET http://localhost/a", "http" to "http://localhost/b"), marked.map { (leaf, _) -> leaf.text to requestText(leaf) })
    val (_, info) = marked.first()
    // Only the first marker is inspected; its tooltip provider is called with the same leaf the
    // marker was found on.
    assertSame(AllIcons.RunConfigurations.TestState.Run, info.icon)
    assertEquals(1, info.actions.size)
    assertEquals(RestClientBundle.message("rest.client.request.run.request.tooltip"), info.tooltipProvider!!.apply(marked.first().first))
  }

  // A request typed in the embedded editor of the Endpoints panel gets the registered
  // embedded run marker (not the file's run marker); clicking it sends the request.
  @Test
  fun `a request in the embedded editor is sent from its gutter marker`() {
    // The server handler adds one "METHOD URI" line per request, so the test can block on poll
    // until the click's request arrives.
    val received = LinkedBlockingQueue<String>()
    // Port 0 lets the system choose a free port, read back later through server.address.port; a
    // backlog of 0 means the system default.
    val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    server.createContext("/items") { exchange ->
      received.add("${exchange.requestMethod} ${exchange.requestURI}")
      // The length 2 matches the two bytes of "[]" written next.
      exchange.sendResponseHeaders(200, 2)
      exchange.responseBody.use { it.write("[]".toByteArray()) }
    }
    server.start()
    // the run keeps writing the request history under the project folder after the server has
    // answered, so the folder is removed once that has ended
    val projectFolder = Files.createTempDirectory("embedded")
    val project = Launcher.run(arrayOf(projectFolder.toString())) {}.project!!
    // Created before the try so the finally can always dispose it through Disposer.
    val embedded = EmbeddedHttpClientEditor(project)
    try {
      // The first request points at the test server; the second holds a placeholder and cannot be
      // sent as is.
      embedded.document.setText("GET http://localhost:${server.address.port}/items\n\n###\nGET http://localhost/{{\$placeholder}}\n")
      // Committing moves the document text into the PSI, so embedded.psiFile holds both requests
      // before its leaves are walked.
      PsiDocumentManager.getInstance(project).commitDocument(embedded.document)
      val file: PsiFile = embedded.psiFile
      // single() fails unless exactly one registered line marker provider is of the embedded
      // class.
      val provider = ExtensionPointName<LineMarkerProvider>("com.intellij.codeInsight.lineMarkerProvider").extensionList
        .filterIsInstance<EmbeddedHttpClientEditorRunLineMarkerProvider>().single()
      val contributor = LanguageExtension<RunLineMarkerContributor>("com.intellij.runLineMarkerContributor").forLanguage(file.language)!!
      // Destructuring throws if fewer than two "GET" leaves are found.
      val (first, second) = leaves(file).filter { it.text == "GET" }

      // The file's own contributor gives no marker inside the embedded editor, so any marker there
      // must come from the embedded provider.
      assertNull(contributor.getInfo(first))
      // The placeholder request still gets a marker, but its tooltip asks for the variables to be
      // substituted instead of offering a run.
      assertEquals(RestClientBundle.message("http.request.endpoints.tab.substitute.variables.to.run.tooltip"),
                   provider.getLineMarkerInfo(second)!!.lineMarkerTooltip)
      val marker = provider.getLineMarkerInfo(first)!!
      assertEquals(RestClientBundle.message("rest.client.request.run.request.tooltip"), marker.lineMarkerTooltip)
      @Suppress("UNCHECKED_CAST")
      (marker.navigationHandler as com.intellij.codeInsight.daemon.GutterIconNavigationHandler<PsiElement>).navigate(null, first)
      // poll returns null after 20 seconds, so a request that never arrives fails the comparison
      // instead of hanging the test.
      assertEquals("GET /items", received.poll(20, TimeUnit.SECONDS))
    }
    finally {
      Disposer.dispose(embedded)
      // stop(0) closes the server without waiting for open exchanges.
      server.stop(0)
      var attempts = 0
      // Deletion is retried about a hundred times with 100 ms pauses, roughly ten seconds, while
      // the history is still being written; if it still fails, the result is ignored.
      while (!projectFolder.toFile().deleteRecursively() && attempts++ < 100) Thread.sleep(100)
    }
  }
}
