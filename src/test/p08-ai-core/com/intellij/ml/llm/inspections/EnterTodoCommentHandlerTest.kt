package com.intellij.ml.llm.inspections

import com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegate
import com.intellij.codeInsight.hints.presentation.PresentationRenderer
import com.intellij.ml.llm.LLMSuggestGenerationPresentation
import com.intellij.ml.llm.core.ContextInfo
import com.intellij.ml.llm.core.LLMCodeCompletionUnderCommentSupport
import com.intellij.ml.llm.core.LLMCodeCompletionUnderCommentSupportBean
import com.intellij.ml.llm.core.grazieAPI.withMockResponse
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileTypes.PlainTextLanguage
import com.intellij.openapi.util.Ref
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.impl.source.tree.PsiCommentImpl
import com.intellij.psi.impl.source.tree.PsiWhiteSpaceImpl
import com.intellij.psi.tree.IElementType
import host.Launcher
import host.PsiPlainTextFileImpl
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.Point
import java.awt.event.MouseEvent
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.JPanel
import javax.swing.SwingUtilities

/** Enter after a TODO comment offers code under it; a click streams the answer's code between the comment and the end marker. */
class EnterTodoCommentHandlerTest {
  /**
   * The comment sits on the second line, indented two spaces, with "}" on the line after it; the
   * expected results put code between these two lines.
   */
  private val text = "fun add(a, b) {\n  // TODO: add numbers\n}\n"
  /**
   * Evaluates to 18, just after "fun add(a, b) {\n  ".
   */
  private val commentStart = text.indexOf("//")
  /**
   * Must match the text at commentStart; it is 20 characters long, so the comment spans offsets 18
   * to 38, and 38 is the caret offset used for Enter.
   */
  private val commentText = "// TODO: add numbers"

  /** A plain-text language's support: the whole file as context, the comment's own indent, an end marker. */
  private class Support : LLMCodeCompletionUnderCommentSupport {
    /**
     * Gives every element the same two-space indent, which is the comment's indent in text and the
     * indent the inserted code receives.
     */
    override fun getElementIndent(element: PsiElement): String = "  "
    /**
     * Written in lowercase here, while the mock responses write "End of completion".
     */
    override fun getEndCommentText(): String = "// end of completion"
    /**
     * The file text fills the first two arguments, and the other two are empty.
     */
    override fun getContextInfo(comment: PsiComment): ContextInfo =
      ContextInfo(comment.containingFile.text, comment.containingFile.text, "", "")
    override fun getExampleText(): String = "// TODO: example\nexample()\n// end of completion"
  }

  /**
   * Polls every 10 ms for up to 20 seconds and returns either way; a timeout shows up as a wrong
   * text in the assertion that follows.
   */
  private fun waitFor(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 20000
    while (!condition() && System.currentTimeMillis() < deadline) Thread.sleep(10)
  }

  @Test
  fun `behind the licence check the inlay offers activation, and with the mock flag a click completes code under the TODO`(@TempDir folder: Path) {
    // The file is written before the host starts on this folder.
    val source = Files.writeString(folder.resolve("calc.txt"), text)
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    // refreshAndFind lets the virtual file system see a file written straight to disk.
    val virtualFile = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(source)!!
    val document = FileDocumentManager.getInstance().getDocument(virtualFile)!!
    // The editor is opened on the document that the completion later writes into.
    val editor = EditorFactory.getInstance().createEditor(document, project, virtualFile, false)
    // The real file supplies the view provider and the containing file for the fake PSI below.
    val realFile = PsiManager.getInstance(project).findFile(virtualFile)!!
    // the plain-text tree has no comments: the comment and the line break after it are laid over the real file
    val comment = object : PsiCommentImpl(IElementType("COMMENT", PlainTextLanguage.INSTANCE), commentText) {
      // Pointing at the real file and at the comment's place in text lets the handler locate the
      // comment in the document.
      override fun getContainingFile(): PsiFile = realFile
      override fun getTextRange(): TextRange = TextRange(commentStart, commentStart + commentText.length)
    }
    val lineBreak = object : PsiWhiteSpaceImpl("\n") {
      // The handler reaches the comment as the previous sibling of the whitespace at the caret.
      override fun getPrevSibling(): PsiElement = comment
    }
    val file = object : PsiPlainTextFileImpl(realFile.viewProvider) {
      // Every offset yields the line break, so any lookup near the caret reaches the fake comment.
      override fun findElementAt(offset: Int): PsiElement = lineBreak
    }
    // Uses the handler instance registered in the host; the other tests construct their own.
    val handler = ExtensionPointName.create<EnterHandlerDelegate>("com.intellij.enterHandlerDelegate")
      .extensionList.filterIsInstance<EnterTodoCommentHandler>().single()
    val support = Support()
    // Registers the support for plain text for this test only; the finally block removes it again.
    LLMCodeCompletionUnderCommentSupportBean.addExplicitExtension(PlainTextLanguage.INSTANCE, support)
    // The internal flag must be on for the inlay to appear; the last test shows that with it off
    // nothing is added.
    Registry.get("llm.is.internal").setValue(true)
    try {
      // Assigned on the Swing event thread and read after invokeAndWait has returned.
      lateinit var presentation: LLMSuggestGenerationPresentation
      // Runs Enter handling and the inlay lookup on the Swing event thread and blocks until both
      // finish.
      SwingUtilities.invokeAndWait {
        handler.preprocessEnter(file, editor, Ref(commentStart + commentText.length), Ref(0), DataContext.EMPTY_CONTEXT, null)
        // Looks for after-line-end inlays over the comment's range; single requires exactly one.
        val inlays = editor.inlayModel.getAfterLineEndElementsInRange(commentStart, commentStart + commentText.length)
        presentation = (inlays.single().renderer as PresentationRenderer).presentation as LLMSuggestGenerationPresentation
      }
      // the assistant is not active (the licence is refused): the inlay offers activation first
      assertEquals(LLMSuggestGenerationPresentation.State.ACTIVATION_REQUIRED, presentation.state)

      // The response repeats the comment, then gives the code line, then the end marker followed
      // by one more line, each separated by a chunk marker.
      withMockResponse("$commentText|>>{20}<<|\nreturn a + b|>>{20}<<|\n// End of completion\nnot inserted") {
        // A single click at the origin starts the request from the presentation.
        SwingUtilities.invokeAndWait { presentation.mouseClicked(MouseEvent(JPanel(), MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, 1, false), Point()) }
        // Waits for the code to appear, then 200 ms more, so that the remaining chunks, including
        // the end marker, are handled before the check.
        waitFor { document.text.contains("return a + b") }
        Thread.sleep(200)
      }
      // the code lands under the comment at its indent; the end marker (matched in any case) and what follows are dropped
      assertEquals("fun add(a, b) {\n  // TODO: add numbers\n  return a + b\n}\n", document.text)
    }
    finally {
      // Clears the flag and the support even when an assertion fails.
      Registry.get("llm.is.internal").setValue(false)
      LLMCodeCompletionUnderCommentSupportBean.removeExplicitExtension(PlainTextLanguage.INSTANCE, support)
    }
  }

  @Test
  fun `a second Enter keeps one inlay, and an end marker split across chunks is taken out again`(@TempDir folder: Path) {
    val source = Files.writeString(folder.resolve("calc.txt"), text)
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val virtualFile = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(source)!!
    val document = FileDocumentManager.getInstance().getDocument(virtualFile)!!
    val editor = EditorFactory.getInstance().createEditor(document, project, virtualFile, false)
    val realFile = PsiManager.getInstance(project).findFile(virtualFile)!!
    val comment = object : PsiCommentImpl(IElementType("COMMENT", PlainTextLanguage.INSTANCE), commentText) {
      override fun getContainingFile(): PsiFile = realFile
      override fun getTextRange(): TextRange = TextRange(commentStart, commentStart + commentText.length)
    }
    val file = object : PsiPlainTextFileImpl(realFile.viewProvider) {
      // Builds a new whitespace element on each call, each pointing back to the same comment.
      override fun findElementAt(offset: Int): PsiElement = object : PsiWhiteSpaceImpl("\n") {
        override fun getPrevSibling(): PsiElement = comment
      }
    }
    val support = Support()
    LLMCodeCompletionUnderCommentSupportBean.addExplicitExtension(PlainTextLanguage.INSTANCE, support)
    Registry.get("llm.is.internal").setValue(true)
    try {
      lateinit var presentation: LLMSuggestGenerationPresentation
      SwingUtilities.invokeAndWait {
        // Enter is handled twice by fresh handler instances at the same offset; the single() below
        // requires that only one inlay exists afterwards.
        repeat(2) { EnterTodoCommentHandler().preprocessEnter(file, editor, Ref(commentStart + commentText.length), Ref(0), DataContext.EMPTY_CONTEXT, null) }
        val inlays = editor.inlayModel.getAfterLineEndElementsInRange(commentStart, commentStart + commentText.length)
        presentation = (inlays.single().renderer as PresentationRenderer).presentation as LLMSuggestGenerationPresentation
      }
      // Here the end marker itself is cut by a chunk marker into "// End of" and " completion".
      withMockResponse("$commentText|>>{20}<<|\nreturn a + b|>>{20}<<|\n// End of|>>{20}<<| completion\nnot inserted") {
        SwingUtilities.invokeAndWait { presentation.mouseClicked(MouseEvent(JPanel(), MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, 1, false), Point()) }
        waitFor { document.text.contains("return a + b") }
        // Waits longer than the first test, because this response has one more chunk.
        Thread.sleep(300)
      }
      // Once the split marker is taken out, a line holding only the two-space indent remains
      // before "}", unlike in the first test.
      assertEquals("fun add(a, b) {\n  // TODO: add numbers\n  return a + b\n  \n}\n", document.text)
    }
    finally {
      Registry.get("llm.is.internal").setValue(false)
      LLMCodeCompletionUnderCommentSupportBean.removeExplicitExtension(PlainTextLanguage.INSTANCE, support)
    }
  }

  @Test
  fun `with the internal flag off Enter after a TODO adds no inlay`(@TempDir folder: Path) {
    val source = Files.writeString(folder.resolve("calc.txt"), text)
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val virtualFile = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(source)!!
    // No support is registered and no fake PSI is built here; the real plain-text file is passed
    // in directly.
    val editor = EditorFactory.getInstance().createEditor(FileDocumentManager.getInstance().getDocument(virtualFile)!!, project, virtualFile, false)
    val file = PsiManager.getInstance(project).findFile(virtualFile)!!
    val result = EnterTodoCommentHandler().preprocessEnter(file, editor, Ref(commentStart + commentText.length), Ref(0), DataContext.EMPTY_CONTEXT, null)
    // Continue lets normal Enter handling go on.
    assertEquals(EnterHandlerDelegate.Result.Continue, result)
    // Searches the whole text range, not just the comment's range, for after-line-end inlays.
    assertTrue(editor.inlayModel.getAfterLineEndElementsInRange(0, text.length).isEmpty())
  }
}
