/*
 * Tests the HTTP-URL inspection on a .http file written into a temporary folder, with the host
 * started on that folder and the file looked up as PSI. The problems helper finds the inspection
 * among the local-inspection extensions. It walks the whole PSI tree with the inspection's
 * visitor, collects into one ProblemsHolder, and returns the results in visiting order. Both tests
 * check the absolute offsets of what is reported, and the first test also applies a fix and reads
 * the document back.
 */
package com.intellij.httpClient.http.security

import com.intellij.codeInspection.InspectionManager
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class HttpUrlsUsageInspectionTest {
  private fun problems(file: PsiFile): List<ProblemDescriptor> {
    // single() fails the test if the inspection is registered zero times or more than once, so a
    // duplicate registration shows up here too.
    val inspection = ExtensionPointName<Any>("com.intellij.localInspection").extensionList
      .filterIsInstance<HttpUrlsUsageInspection>().single()
    val holder = ProblemsHolder(InspectionManager.getInstance(file.project), file, true)
    val visitor = inspection.buildVisitor(holder, true)
    // The visitor only sees the element passed to accept, so visit recurses depth-first over the
    // children itself; the results then follow document order, which the offset lists below depend
    // on.
    fun visit(element: PsiElement) {
      element.accept(visitor)
      element.children.forEach(::visit)
    }
    visit(file)
    return holder.results
  }

  // The registered inspection reports the http scheme of a request URL and of a URL in the
  // body, not a loopback host nor a host given by a variable (a quoted value inside its quotes); its fix switches the URL to https.
  @Test
  fun `an unencrypted URL is reported and its fix switches it to https`(@TempDir folder: Path) {
    val text = "POST http://example.com/items\nReferer: http://localhost/x\nOrigin: http://{{host}}\nLink: \"http://docs.example.com\"\n\n{\"next\": \"http://api.example.com:8080/2\"}\n"
    val file = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(folder.resolve("api.http"), text))!!
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val psiFile = PsiManager.getInstance(project).findFile(file)!!

    val found = problems(psiFile)
    assertEquals(listOf("example.com", "docs.example.com", "api.example.com").map { "'http://' URL of $it is not encrypted" },
                 found.map { it.descriptionTemplate })
    // Each absolute offset is the element's start plus the problem's range inside it. On the
    // request line, "POST " is 5 characters, so the first expected offset is 5.
    assertEquals(listOf(5, text.indexOf("http://docs"), text.indexOf("http://api")), found.map { it.psiElement.textRange.startOffset + it.textRangeInElement!!.startOffset })

    found.first().fixes.single().applyFix(project, found.first())
    // replaceFirst changes only the request line's scheme, so the loopback, variable and body URLs
    // must be left as written.
    assertEquals(text.replaceFirst("http:", "https:"), FileDocumentManager.getInstance().getDocument(file)!!.text)
  }

  @Test
  fun `each URL of a body is examined, not only the first`(@TempDir folder: Path) {
    val text = "POST https://example.com/items\n\n{\"self\": \"http://localhost/1\", \"next\": \"http://api.example.com/2\", \"docs\": \"http://docs.example.com\"}\n"
    val file = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(folder.resolve("api.http"), text))!!
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!

    val found = problems(PsiManager.getInstance(project).findFile(file)!!)
    // The loopback URL that comes first in the body is skipped, while both later ones are reported
    // in the order they appear.
    assertEquals(listOf(text.indexOf("http://api"), text.indexOf("http://docs")),
                 found.map { it.psiElement.textRange.startOffset + it.textRangeInElement!!.startOffset })
  }
}
