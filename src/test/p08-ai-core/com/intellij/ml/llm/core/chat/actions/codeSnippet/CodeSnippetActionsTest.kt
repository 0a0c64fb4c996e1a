/*
 * Tests code-snippet actions and the paste post-processing for the chat input. The first test
 * opens Main.kt in a launched project and places the caret at column 4 of the empty body. It then
 * runs the insert and copy actions with a data context whose editor is the snippet's own editor,
 * so the insert target is the selected text editor. The second test picks the registered
 * CodeSnippetCopyPastePostProcessor and uses a local `paste` helper to simulate a paste into
 * editors that do or do not carry AI_ASSIST_INPUT_KEY. It ends each paste through
 * TypingActionsExtension to measure how far the caret moves.
 */
package com.intellij.ml.llm.core.chat.actions.codeSnippet

import com.intellij.codeInsight.editorActions.CopyPastePostProcessor
import com.intellij.codeInsight.editorActions.TextBlockTransferableData
import com.intellij.codeInsight.editorActions.TypingActionsExtension
import com.intellij.ml.llm.core.chat.services.paste.AIAssistantPasteData
import com.intellij.ml.llm.core.chat.services.paste.AI_ASSIST_INPUT_KEY
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.FileEditorProvider
import com.intellij.openapi.fileEditor.impl.text.TextEditorProvider
import com.intellij.openapi.fileTypes.PlainTextLanguage
import com.intellij.openapi.ide.CopyPasteManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Ref
import com.intellij.openapi.vfs.LocalFileSystem
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.datatransfer.DataFlavor
import java.nio.file.Files
import java.nio.file.Path

/** Code of an answer's snippet used in the editor: inserted at the caret, copied, and pasted into the chat input. */
class CodeSnippetActionsTest {
  /**
   * EDITOR answers with the snippet's editor, not the file being edited. The insert action finds
   * its target on its own, here the selected editor.
   */
  private fun event(project: Project, snippetEditor: Editor): AnActionEvent =
    AnActionEvent.createFromDataContext("AIAssistant.CodeSnippet", null, DataContext { id ->
      when (id) {
        CommonDataKeys.PROJECT.name -> project
        CommonDataKeys.EDITOR.name -> snippetEditor
        else -> null
      }
    })

  @Test
  fun `a snippet is inserted at the caret of the selected editor with its block moved to the caret's column, and copied whole`(
    @TempDir folder: Path,
  ) {
    // The second line holds four spaces, so the caret placed after them sits at column 4.
    val main = Files.writeString(folder.resolve("Main.kt"), "fun main() {\n    \n}\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val mainFile = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(main)!!
    // Sets the text editor provider on the file, so that opening it yields a selected text editor
    // for `selectedTextEditor`.
    mainFile.putUserData(FileEditorProvider.KEY, TextEditorProvider.getInstance())
    FileEditorManager.getInstance(project).openFile(mainFile, true)
    val target = FileEditorManager.getInstance(project).selectedTextEditor!!
    // "fun main() {\n" is 13 characters, plus 4 spaces, gives offset 17.
    target.caretModel.moveToOffset("fun main() {\n    ".length)
    // The snippet ends with an empty line. The insert drops it, while the copy keeps it.
    val snippet = EditorFactory.getInstance().createEditor(EditorFactory.getInstance().createDocument("println(1)\nif (ready) {\n  go()\n}\n\n"), project)

    val insert = ActionManager.getInstance().getAction("AIAssistant.CodeSnippet.InsertAtCaret")
    val event = event(project, snippet)
    insert.update(event)
    // Update must enable the action for this context before it is performed.
    assertTrue(event.presentation.isEnabled)
    insert.actionPerformed(event)
    // Every snippet line after the first is shifted by the caret's 4 columns, so "  go()" becomes
    // "      go()". The trailing empty lines are not inserted.
    assertEquals("fun main() {\n    println(1)\n    if (ready) {\n      go()\n    }\n}\n", target.document.text)

    ActionManager.getInstance().getAction("AIAssistant.CodeSnippet.Copy").actionPerformed(event(project, snippet))
    // Copy puts the snippet's whole text on the clipboard unchanged, trailing newlines included.
    assertEquals("println(1)\nif (ready) {\n  go()\n}\n\n", CopyPasteManager.getInstance().getContents<String>(DataFlavor.stringFlavor))
  }

  @Test
  fun `code pasted into the chat input is fenced with its language and the caret steps past the fence, other editors left alone`(
    @TempDir folder: Path,
  ) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    // `single` requires exactly one registered post-processor with this simple class name.
    val processor = ExtensionPointName.create<CopyPastePostProcessor<TextBlockTransferableData>>("com.intellij.copyPastePostProcessor")
      .extensionList.single { it.javaClass.simpleName == "CodeSnippetCopyPastePostProcessor" }

    /** The editor after the paste, and how far the end of the paste moved its caret. */
    fun paste(input: Boolean, before: String, pasted: String): Pair<Editor, Int> {
      // The document already holds the pasted text after `before`, as after a real paste, and the
      // range marker covers exactly that text.
      val editor = EditorFactory.getInstance().createEditor(EditorFactory.getInstance().createDocument(before + pasted), project)
      if (input) editor.putUserData(AI_ASSIST_INPUT_KEY, true)
      editor.caretModel.moveToOffset(before.length + pasted.length)
      processor.processTransferableData(project, editor, editor.document.createRangeMarker(before.length, before.length + pasted.length),
                                        editor.caretModel.offset, Ref(false), listOf(AIAssistantPasteData(PlainTextLanguage.INSTANCE)))
      // The offset is read after processing but before endPaste, so the returned step is only
      // endPaste's own caret move.
      val caret = editor.caretModel.offset
      TypingActionsExtension.findForContext(project, editor).endPaste(project, editor)
      return editor to editor.caretModel.offset - caret
    }

    val (block, blockStep) = paste(true, "Why? ", "a()\nb()")
    // A multi-line paste goes on its own lines inside a fence tagged "text" for the plain-text
    // language.
    assertEquals("Why? \n```text\na()\nb()\n```\n", block.document.text)
    // endPaste moves the caret 4 characters on, past the closing fence.
    assertEquals(4, blockStep)
    val (inline, inlineStep) = paste(true, "Why ", "x")
    // A single-line paste is wrapped in backticks, and the caret steps 1 past the closing
    // backtick.
    assertEquals("Why `x`" to 1, inline.document.text to inlineStep)
    val (other, otherStep) = paste(false, "Why ", "x")
    // Without AI_ASSIST_INPUT_KEY the editor is left as pasted, and the caret does not move.
    assertEquals("Why x" to 0, other.document.text to otherStep)
  }
}
