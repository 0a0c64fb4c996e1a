/*
 * Checks that the explain-code intention puts the selected text into the project's chat input,
 * after a fixed prompt line, and marks the request with the explain-code source action. The
 * project comes from a launcher over a temporary folder. The plain-text PSI file and the
 * free-standing editor share the same text but not the same document. The input fills in
 * asynchronously, so the test polls it until a request appears or 20 seconds pass.
 */
package com.intellij.ml.llm.intentions.chat

import com.intellij.ml.llm.core.chat.session.ChatSessionStorage
import com.intellij.ml.llm.core.chat.ui.AIAssistantChatInput
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.fileTypes.PlainTextLanguage
import com.intellij.psi.PsiFileFactory
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class ExplainCodeChatIntentionTest {
  @Test
  fun `explain code places the selected code into the chat input`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val text = "val a = 1\nval b = a + 1\n"
    val file = PsiFileFactory.getInstance(project).createFileFromText("a.txt", PlainTextLanguage.INSTANCE, text)!!
    val editor = EditorFactory.getInstance().createEditor(EditorFactory.getInstance().createDocument(text), project)
    // The first line "val a = 1\n" takes offsets 0–9, so 10..23 selects exactly "val b = a + 1"
    // and leaves out the trailing newline, which is why the expected chat text ends without one.
    editor.selectionModel.setSelection(10, 23)

    ExplainCodeChatIntention().invoke(project, editor, file)

    val input = AIAssistantChatInput.getInstance(project)
    val deadline = System.currentTimeMillis() + 20000
    // The request is filled in off the calling thread, so the loop polls until it exists or the
    // deadline passes. On timeout the assertions below fail instead of hanging.
    while (input.request == null && System.currentTimeMillis() < deadline) Thread.sleep(10)
    assertEquals("Explain the following code:\nval b = a + 1", input.text)
    assertEquals(ChatSessionStorage.SourceAction.EXPLAIN_CODE_INTENTION, input.context!!.sourceActionForStatistic)
  }
}
