/*
 * Drives the documentation intention, its code-vision lens and the Enter handler for empty doc
 * comments over a plain-text file. A test-only language support is registered for plain text while
 * each case runs. Each case goes through withEditor, which writes the file, builds the editor,
 * checks that availability follows the registration and removes the support afterwards. The
 * support shares the document with the editor, so its ranges always track the current text. Async
 * results are awaited by polling the document or the inlay at offset 0.
 */
package com.intellij.ml.llm.intentions.editor

import com.intellij.codeInsight.codeVision.CodeVisionProvider
import com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegate
import com.intellij.codeInsight.codeVision.CodeVisionState
import com.intellij.codeInsight.hints.presentation.PresentationRenderer
import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.ml.llm.LLMDocumentationCodeVisionProvider
import com.intellij.ml.llm.LLMGenerationProcessingPresentation
import com.intellij.ml.llm.LLMSuggestGenerationPresentation
import com.intellij.ml.llm.core.chat.AIAssistantToolWindowFactory
import com.intellij.ml.llm.core.LLMDocumentationSupport
import com.intellij.ml.llm.core.LLMDocumentationSupportBean
import com.intellij.ml.llm.core.grazieAPI.withMockResponse
import com.intellij.ml.llm.inspections.EnterEmptyDocumentationHandler
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.RangeMarker
import com.intellij.openapi.editor.SelectionModel
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileTypes.PlainTextLanguage
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.util.Ref
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.impl.source.tree.PsiCommentImpl
import com.intellij.psi.tree.IElementType
import host.Launcher
import host.PsiPlainTextFileImpl
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import java.awt.Point
import java.awt.event.MouseEvent
import javax.swing.JPanel
import javax.swing.SwingUtilities

/** Documentation written for the declaration at the caret: a placeholder comment with a progress inlay, then the streamed comment. */
class WriteDocumentationIntentionTest {
  private val code = "fun add(a, b) = a + b\n"

  /** A plain-text language's support: the whole file is the declaration, its documentation a leading block comment. */
  private class Support(private val document: Document) : LLMDocumentationSupport {
    override val docFormatInstruction: String = "use a /** */ comment"
    override val emptyDocumentation: String = "/** */"

    private fun docRange(): TextRange =
      if (document.text.startsWith("/**")) TextRange(0, document.text.indexOf("*/") + 2) else TextRange.EMPTY_RANGE

    override fun buildDocFromSuggestion(suggestion: String): String {
      val start = suggestion.indexOf("/**")
      if (start < 0) return ""
      val end = suggestion.indexOf("*/", start + 3)
      return if (end < 0) suggestion.substring(start) + "*/" else suggestion.substring(start, end + 2)
    }

    override fun containsCompleteDoc(suggestion: String): Boolean =
      suggestion.indexOf("/**").let { it >= 0 && suggestion.indexOf("*/", it + 3) > 0 }

    override fun findExampleDoc(documentationTarget: PsiElement): Pair<String, String>? = null

    /**
     * An empty range means no comment yet, so the text is inserted at 0 with a newline after it;
     * otherwise the existing comment is replaced in place. The returned marker always spans
     * 0..newDocText.length, which matches the comment because it always starts at offset 0.
     */
    override fun updateDoc(editor: Editor, documentationTarget: PsiElement, documentationRange: RangeMarker?, newDocText: String): RangeMarker {
      val range = documentationRange?.textRange ?: docRange()
      if (range.isEmpty) document.insertString(0, newDocText + "\n") else document.replaceString(range.startOffset, range.endOffset, newDocText)
      return document.createRangeMarker(0, newDocText.length)
    }

    override fun computeDocRange(documentationTarget: PsiElement): TextRange = docRange()
    /**
     * Null when no doc comment is present, so the progress inlay only has a position once a
     * comment exists.
     */
    override fun computeProcessingInlayOffset(documentationTarget: PsiElement): Int? = docRange().takeIf { !it.isEmpty }?.startOffset
    /**
     * One target: the whole document as the declaration, with its first three characters as the
     * anchor range.
     */
    override fun computeTargetRangesForEditor(editor: Editor): List<Pair<TextRange, TextRange>> =
      listOf(TextRange(0, document.textLength) to TextRange(0, 3))
    override fun findNearestDocumentationTarget(element: PsiElement): PsiElement = element.containingFile
    override fun findDocTargetsInSelection(root: PsiElement, selectionModel: SelectionModel): List<PsiElement> = emptyList()
  }

  private fun waitFor(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 30000
    while (!condition() && System.currentTimeMillis() < deadline) Thread.sleep(10)
  }

  /**
   * Availability is asserted false before the support is registered and true after. The finally
   * block removes the explicit extension even if the block throws, so other tests in the same
   * application never see it.
   */
  private fun <T> withEditor(folder: Path, code: String = this.code, block: (Editor, PsiFile, IntentionAction) -> T): T {
    val source = Files.writeString(folder.resolve("calc.txt"), code)
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val virtualFile = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(source)!!
    val document = FileDocumentManager.getInstance().getDocument(virtualFile)!!
    val editor = EditorFactory.getInstance().createEditor(document, project, virtualFile, false)
    val file = PsiManager.getInstance(project).findFile(virtualFile)!!
    val intention = ExtensionPointName<IntentionAction>("com.intellij.intentionAction").extensionList
      .filterIsInstance<WriteDocumentationIntention>().single()
    // not offered where no language support writes documentation
    assertFalse(intention.isAvailable(project, editor, file))
    val support = Support(document)
    LLMDocumentationSupportBean.addExplicitExtension(PlainTextLanguage.INSTANCE, support)
    try {
      assertTrue(intention.isAvailable(project, editor, file))
      return block(editor, file, intention)
    }
    finally {
      LLMDocumentationSupportBean.removeExplicitExtension(PlainTextLanguage.INSTANCE, support)
    }
  }

  @Test
  fun `without a language support the documentation task starts nothing and does not fail`(@TempDir folder: Path) {
    val source = Files.writeString(folder.resolve("calc.txt"), code)
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val virtualFile = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(source)!!
    val editor = EditorFactory.getInstance().createEditor(FileDocumentManager.getInstance().getDocument(virtualFile)!!, project, virtualFile, false)
    // The task runs synchronously with an empty list and no language support. The assertion only
    // needs the document to be unchanged and nothing to throw.
    WriteDocumentationTask(editor, PsiManager.getInstance(project).findFile(virtualFile)!!, mutableListOf()).run(EmptyProgressIndicator())
    assertEquals(code, editor.document.text)
  }

  @Test
  fun `behind the licence check the progress inlay over the placeholder turns into the refusal`(@TempDir folder: Path) {
    // The lens provider is fetched from its extension point and must return a ready but empty
    // result.
    withEditor(folder) { editor, file, intention ->
      // the registered lens provider offers no lens while the user is not signed in
      val lenses = ExtensionPointName<CodeVisionProvider<*>>("com.intellij.codeInsight.codeVisionProvider").extensionList
        .filterIsInstance<LLMDocumentationCodeVisionProvider>().single().computeCodeVision(editor, Unit)
      assertTrue((lenses as CodeVisionState.Ready).result.isEmpty())

      intention.invoke(file.project, editor, file)
      waitFor { editor.inlayModel.getAfterLineEndElementsInRange(0, 0).isNotEmpty() }
      val presentation = (editor.inlayModel.getAfterLineEndElementsInRange(0, 0).single().renderer as PresentationRenderer)
        .presentation as LLMGenerationProcessingPresentation
      // The presentation is polled, not the document, because the refused licence only changes its
      // state.
      waitFor { presentation.state == LLMGenerationProcessingPresentation.State.ERROR }
      assertEquals(LLMGenerationProcessingPresentation.State.ERROR, presentation.state)
      // nothing was asked: only the placeholder stands above the code
      assertEquals("/** */\n$code", editor.document.text)
    }
  }

  @Test
  fun `with the mock flag the answer's first doc comment streams over the placeholder`(@TempDir folder: Path) {
    withEditor(folder) { editor, file, intention ->
      val expected = "/** Adds a and b. */\n$code"
      withMockResponse("Here it is:\n/** Adds a|>>{20}<<| and b. */\nfun add(a, b) = a + b") {
        intention.invoke(file.project, editor, file)
        waitFor { editor.document.text == expected }
      }
      assertEquals(expected, editor.document.text)
    }
  }

  @Test
  fun `Enter in an empty doc comment offers the documentation, behind the licence check as an activation`(@TempDir folder: Path) {
    withEditor(folder, "/***/\n$code") { editor, realFile, _ ->
      // the plain-text tree has no comments: the empty doc comment is laid over the real file
      val comment = object : PsiCommentImpl(IElementType("COMMENT", PlainTextLanguage.INSTANCE), "/***/") {
        override fun getContainingFile(): PsiFile = realFile
        override fun getTextRange(): TextRange = TextRange(0, 5)
      }
      val file = object : PsiPlainTextFileImpl(realFile.viewProvider) {
        // Every offset resolves to the fake comment, so the handler sees a comment wherever it
        // looks.
        override fun findElementAt(offset: Int): PsiElement = comment
      }
      val handler = ExtensionPointName<EnterHandlerDelegate>("com.intellij.enterHandlerDelegate").extensionList
        .filterIsInstance<EnterEmptyDocumentationHandler>().single()
      lateinit var presentation: LLMSuggestGenerationPresentation
      // Enter handling and inlay creation run on the Swing event thread; reading the presentation
      // inside the same call sees the inlay as soon as it is added.
      SwingUtilities.invokeAndWait {
        handler.preprocessEnter(file, editor, Ref(3), Ref(0), DataContext.EMPTY_CONTEXT, null)
        presentation = (editor.inlayModel.getAfterLineEndElementsInRange(0, 0).single().renderer as PresentationRenderer)
          .presentation as LLMSuggestGenerationPresentation
      }
      // the assistant is not active (the licence is refused): the inlay offers activation, and a click opens the assistant
      assertEquals(LLMSuggestGenerationPresentation.State.ACTIVATION_REQUIRED, presentation.state)
      assertNull(AIAssistantToolWindowFactory.getContent(realFile.project))
      // A synthetic single click at the origin is enough for the presentation, which ignores the
      // position here. It runs on the event thread like real input.
      SwingUtilities.invokeAndWait { presentation.mouseClicked(MouseEvent(JPanel(), MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, 1, false), Point()) }
      assertNotNull(AIAssistantToolWindowFactory.getContent(realFile.project))
      // Activating the assistant leaves the document untouched: the empty comment stays as typed.
      assertEquals("/***/\n$code", editor.document.text)
    }
  }
}
