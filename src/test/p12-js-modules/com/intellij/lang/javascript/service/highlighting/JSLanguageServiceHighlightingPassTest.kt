/*
 * Tests the highlighting pass with a stub service whose acceptance and answer can be swapped
 * between runs. doCollectInformation runs three times under a read action: first, four reported
 * errors become two highlighters and the file is marked as a problem; then a pending request for
 * an older document stamp is cancelled and sent again; last, a declining service clears the
 * highlights without being asked. Highlighters are read back from the document by the id given to
 * the pass.
 */
package com.intellij.lang.javascript.service.highlighting

import com.intellij.codeInsight.daemon.impl.BackgroundUpdateHighlightersUtil
import com.intellij.lang.annotation.HighlightSeverity
import com.intellij.lang.javascript.integration.JSAnnotationError
import com.intellij.lang.javascript.integration.JSAnnotationRangeError
import com.intellij.lang.javascript.service.JSLanguageService
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.problems.WolfTheProblemSolver
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CompletableFuture

class JSLanguageServiceHighlightingPassTest {
  /**
   * Lines and columns are zero-based, and the category defaults to an error.
   */
  private class Error(private val path: String?, private val line: Int, private val column: Int, private val endLine: Int,
                      private val endColumn: Int, private val text: String, private val category: String = JSAnnotationError.ERROR_CATEGORY)
    : JSAnnotationRangeError {
    override fun getLine() = line
    override fun getColumn() = column
    override fun getEndLine() = endLine
    override fun getEndColumn() = endColumn
    override fun getAbsoluteFilePath() = path
    override fun getDescription() = text
    override fun getCategory() = category
  }

  /**
   * Both fields are vars so the test can change acceptance and answer between runs; requests
   * counts highlight calls.
   */
  private class Service(var accepts: Boolean, var answer: () -> CompletableFuture<List<JSAnnotationError>>?) : JSLanguageService {
    var requests = 0
    /**
     * The count rises after answer() has produced the future.
     */
    override fun highlight(file: PsiFile): CompletableFuture<List<JSAnnotationError>>? = answer().also { requests++ }
    override fun canHighlight(file: PsiFile) = accepts
    override fun isAcceptable(file: VirtualFile) = accepts
  }

  @Test
  fun `the service's errors for the file become its highlights, stale requests are sent again and a declining service clears them`(@TempDir root: Path) {
    Files.writeString(root.resolve("app.js"), "let abc = 1;\nfoo(\n")
    val project = Launcher.run(arrayOf(root.toString())) {}.project!!
    // Refreshing makes sure the virtual file system sees the file written directly to disk.
    val virtualFile = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(root.resolve("app.js"))!!
    val file = PsiManager.getInstance(project).findFile(virtualFile)!!
    val document = PsiDocumentManager.getInstance(project).getDocument(file)!!
    val path = virtualFile.path
    val service = Service(true) {
      CompletableFuture.completedFuture(listOf(Error(path, 0, 4, 0, 7, "abc is unused", JSAnnotationError.WARNING_CATEGORY),
                                               Error(path, 1, 4, 1, 4, "')' expected"),
                                               Error("/elsewhere/other.js", 0, 0, 0, 3, "not this file"),
                                               Error(path, 5, 0, 5, 1, "past the end")))
    }
    val states = JSLanguageServiceHighlightingStateHolder()
    val pass = JSLanguageServiceHighlightingPass(project, service, file, states, document, "test")
    // The same id is used by highlights() below to read this pass's highlighters.
    pass.id = 77

    // Each highlighter becomes a list of range, severity, text and end-of-line flag for compact
    // comparison.
    fun highlights() = BackgroundUpdateHighlightersUtil.getHighlighters(document, 77)
      .map { listOf(it.startOffset, it.endOffset, it.severity, it.description, it.isAfterEndOfLine) }

    ReadAction.run<RuntimeException> { pass.doCollectInformation(EmptyProgressIndicator()) }
    // the identifier's element gives the warning's range; the error on the newline is drawn at the line's end
    assertEquals(listOf(listOf(4, 7, HighlightSeverity.WARNING, "abc is unused", false),
                        listOf(17, 17, HighlightSeverity.ERROR, "')' expected", true)), highlights())
    // A reported error marks the file as a problem file.
    assertTrue(WolfTheProblemSolver.getInstance(project).isProblemFile(virtualFile))
    // A completed request leaves no state saved for the file.
    assertNull(states.getState(file))

    // a request still running for an older version of the document is cancelled and sent again
    val stale = CompletableFuture<List<JSAnnotationError>>()
    // A stamp one below the current one makes the saved request count as outdated.
    states.saveState(file, JSLanguageServiceHighlightingStateHolder.CalcState(stale, document.modificationStamp - 1))
    service.answer = { CompletableFuture.completedFuture(listOf(Error(path, 0, 0, 0, 3, "no error", JSAnnotationError.INFO_CATEGORY))) }
    ReadAction.run<RuntimeException> { pass.doCollectInformation(EmptyProgressIndicator()) }
    assertTrue(stale.isCancelled)
    // One new request, made after the stale one was cancelled.
    assertEquals(2, service.requests)
    // The info category becomes INFORMATION severity and replaces both earlier highlights.
    assertEquals(listOf(listOf(0, 3, HighlightSeverity.INFORMATION, "no error", false)), highlights())
    // No error is left, so the file is no longer a problem file.
    assertFalse(WolfTheProblemSolver.getInstance(project).isProblemFile(virtualFile))

    // a service that no longer takes the file leaves no highlights and asks nothing
    service.accepts = false
    ReadAction.run<RuntimeException> { pass.doCollectInformation(EmptyProgressIndicator()) }
    assertEquals(emptyList<Any>(), highlights())
    // Still 2, since the pass did not call highlight.
    assertEquals(2, service.requests)
  }
}
