/*
 * Tests the URL inlay action that turns a URL path hint into HTTP requests. hint builds a hint
 * whose context holds one GET request to localhost for the fixed path /api/items per given scheme.
 * The first test only calls isAvailable. The other two perform the action on a text file opened in
 * an editor, then poll the generated-requests.http scratch file until its document reaches the
 * expected text. They poll because the text is not required to be there when actionPerformed
 * returns.
 */
package com.intellij.httpClient.microservices.actions

import com.intellij.ide.scratch.ScratchFileService
import com.intellij.ide.scratch.ScratchRootType
import com.intellij.microservices.url.UrlPath
import com.intellij.microservices.url.UrlResolveRequest
import com.intellij.microservices.url.inlay.UrlPathInlayAction
import com.intellij.microservices.url.inlay.UrlPathInlayHint
import com.intellij.microservices.url.references.UrlPathContext
import com.intellij.psi.PsiFileFactory
import com.intellij.openapi.application.WriteAction
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.fileTypes.PlainTextFileType
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import host.Launcher
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.event.MouseEvent
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.JLabel

class OpenInHttpUrlInlayActionTest {
  private val path = UrlPath(listOf(UrlPath.PathSegment.Exact("api"), UrlPath.PathSegment.Exact("items")))

  /**
   * A null scheme gives a request without a scheme, and the hint's second argument is always null
   * here.
   */
  private fun hint(vararg schemes: String?) = UrlPathInlayHint(UrlPathContext(schemes.map { UrlResolveRequest(it, "localhost", path, "GET") }), null)

  // The registered URL inlay action is offered on a URL path hint whose schemes are all HTTP ones (or none), not on others.
  @Test
  fun `the URL inlay action is offered for HTTP schemes only`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val action = UrlPathInlayAction.EP_NAME.extensionList.filterIsInstance<OpenInHttpUrlInlayAction>().single()
    val file = PsiFileFactory.getInstance(project).createFileFromText("Items.txt", PlainTextFileType.INSTANCE, "\"/api/items\"")
    assertTrue(action.isAvailable(file, hint("http://", "https://")))
    // A hint whose only request has no scheme still counts as available.
    assertTrue(action.isAvailable(file, hint(null)))
    // One non-HTTP scheme among HTTP ones is enough to make the action unavailable.
    assertFalse(action.isAvailable(file, hint("http://", "ftp://")))
  }

  // Performing the action opens generated-requests.http and writes the hint's request into it.
  @Test
  fun `the URL inlay action writes its request into generated-requests`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val scratches = ScratchFileService.getInstance().getRootPath(ScratchRootType.getInstance())
    // The scratch file is deleted first so that text left by an earlier run cannot satisfy the
    // wait below.
    Files.deleteIfExists(Path.of(scratches, "generated-requests.http"))
    val action = UrlPathInlayAction.EP_NAME.extensionList.filterIsInstance<OpenInHttpUrlInlayAction>().single()
    val source = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(folder.resolve("Items.txt"), "\"/api/items\""))!!
    val editor = FileEditorManager.getInstance(project).openTextEditor(OpenFileDescriptor(project, source), true)!!
    // The MouseEvent has a click count of 1 and every other number zero; its source is a fresh
    // JLabel.
    action.actionPerformed(PsiManager.getInstance(project).findFile(source)!!, editor, hint("http://"), MouseEvent(JLabel(), 0, 0, 0, 0, 0, 1, false))
    // The loop polls every 50 ms for up to 20 seconds. It ends once the scratch file exists and
    // its document contains the path, and the assert fails the test when the deadline passes.
    val deadline = System.currentTimeMillis() + 20_000
    while (ScratchRootType.getInstance().findFile(project, "generated-requests.http", ScratchFileService.Option.existing_only)
        ?.let { "/api/items" in FileDocumentManager.getInstance().getDocument(it)!!.text } != true) {
      assertTrue(System.currentTimeMillis() < deadline, "timed out")
      Thread.sleep(50)
    }
  }

  // Into a file not ending in a line break, one URL's request gets its chosen method and the host, and a second
  // generation of two URLs adds a request for each, each with the host, every request on lines of its own.
  @Test
  fun `generated requests each get their method and host on lines of their own`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val generated = ScratchRootType.getInstance().findFile(project, "generated-requests.http", ScratchFileService.Option.create_if_missing)!!
    // The document is seeded without a trailing line break, so the first expected text checks that
    // the action starts a new line and a ### separator before its request.
    WriteAction.run<RuntimeException> { FileDocumentManager.getInstance().getDocument(generated)!!.setText("GET http://localhost/health") }
    val action = UrlPathInlayAction.EP_NAME.extensionList.filterIsInstance<OpenInHttpUrlInlayAction>().single()
    val source = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(folder.resolve("Items.txt"), "\"/api/items\""))!!
    val editor = FileEditorManager.getInstance(project).openTextEditor(OpenFileDescriptor(project, source), true)!!
    val v2 = UrlResolveRequest("http://", "localhost", UrlPath(listOf(UrlPath.PathSegment.Exact("v2"))), "GET")
    var expected = "GET http://localhost/health\n###\nGET http://localhost/api/items\n"
    // The second hint holds two requests, /api/items and /v2, both http on localhost. Each pass
    // waits for an exact match of the whole document, not just a substring.
    for (hint in listOf(hint("http://"), UrlPathInlayHint(UrlPathContext(hint("http://").context.resolveRequests + v2), null))) {
      action.actionPerformed(PsiManager.getInstance(project).findFile(source)!!, editor, hint, MouseEvent(JLabel(), 0, 0, 0, 0, 0, 1, false))
      val deadline = System.currentTimeMillis() + 20_000
      while (ScratchRootType.getInstance().findFile(project, "generated-requests.http", ScratchFileService.Option.existing_only)
          ?.let { FileDocumentManager.getInstance().getDocument(it)!!.text } != expected) {
        assertTrue(System.currentTimeMillis() < deadline, "timed out")
        Thread.sleep(50)
      }
      // Before the second pass, the expected text grows by the two requests that hint produces,
      // each preceded by ###.
      expected += "###\nGET http://localhost/api/items\n###\nGET http://localhost/v2\n"
    }
  }
}
