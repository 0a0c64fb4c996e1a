/*
 * Tests the insert handler run after a last URL segment is completed. insert writes the text to a
 * .http file in the temp folder, opens the folder as a project and puts a plain editor's caret
 * right after "users". It then runs the handler with the given content types and returns the
 * document text. The test compares that text for a request without a body, one with a body, and an
 * endpoint with two content types.
 */
package com.intellij.httpClient.http.request.microservices

import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import host.Launcher
import host.PlainEditor
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class LastUrlSegmentInsertHandlerTest {
  @TempDir
  lateinit var folder: Path

  private fun insert(text: String, contentTypes: Collection<String>): String {
    // The file name carries the text's hash, so each call in one test writes its own file.
    val path = Files.writeString(folder.resolve("api${text.hashCode()}.http"), text)
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val file = LocalFileSystem.getInstance().findFileByNioFile(path)!!
    val document = FileDocumentManager.getInstance().getDocument(file)!!
    // The offset adds 5, the length of "users", so the caret sits at the segment's end, where a
    // completion would leave it.
    val editor = PlainEditor(document, project, file, false).also { it.caretModel.moveToOffset(text.indexOf("users") + 5) }
    val item = object : LookupElement() {
      override fun getLookupString() = "users"
    }
    LastUrlSegmentInsertHandler(contentTypes, false)
      .handleInsert(InsertionContext(editor, PsiManager.getInstance(project).findFile(file)!!, text.indexOf("users"), '\n'), item)
    return document.text
  }

  // A completed last URL segment whose endpoint takes one content type gets that Content-Type header after the
  // request's headers, and a JSON object body for JSON; a request that has a body, or an endpoint with several types, gets none.
  @Test
  fun `the single content type and a JSON body are added after the headers`() {
    assertEquals("POST http://localhost/users\nAccept: */*\nContent-Type: application/json\n\n{\n  \n}\n",
                 insert("POST http://localhost/users\nAccept: */*\n", listOf("application/json")))
    val withBody = "POST http://localhost/users\nAccept: */*\n\n{}\n"
    assertEquals(withBody, insert(withBody, listOf("application/json")))
    val twoTypes = "POST http://localhost/users\n"
    assertEquals(twoTypes, insert(twoTypes, listOf("application/json", "text/plain")))
  }
}
