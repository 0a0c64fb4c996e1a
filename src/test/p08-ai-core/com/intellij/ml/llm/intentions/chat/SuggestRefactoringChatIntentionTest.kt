/*
 * Checks the refactoring intention as the IDE registers it. It must be offered on a writable
 * selection, withdrawn while the document is read-only, and once invoked it must put a refactor
 * prompt with the selection into the chat input. The input's visible text, its hidden request text
 * and its statistics source action are each asserted. The document is shared by the editor and the
 * read-only toggle, so the flag is restored before invoking.
 */
package com.intellij.ml.llm.intentions.chat

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.ml.llm.core.chat.session.ChatSessionStorage
import com.intellij.ml.llm.core.chat.ui.AIAssistantChatInput
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileTypes.PlainTextLanguage
import com.intellij.psi.PsiFileFactory
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class SuggestRefactoringChatIntentionTest {
  @Test
  fun `the registered refactor intention asks to refactor the selection, and is not offered on a read-only document`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val text = "val a = 1\nval b = a + 1\n"
    val file = PsiFileFactory.getInstance(project).createFileFromText("a.txt", PlainTextLanguage.INSTANCE, text)!!
    val document = EditorFactory.getInstance().createDocument(text)
    val editor = EditorFactory.getInstance().createEditor(document, project)
    // Offsets 10..23 cover the whole second line without its newline, the same span the expected
    // input text ends with.
    editor.selectionModel.setSelection(10, 23)
    // The intention is fetched from the intention extension point, not constructed directly, so
    // the test also proves the registration. `single()` fails if none or several instances are
    // registered.
    val intention = ExtensionPointName<IntentionAction>("com.intellij.intentionAction").extensionList
      .filterIsInstance<SuggestRefactoringChatIntention>().single()
    assertTrue(intention.isAvailable(project, editor, file))
    // Availability is checked on the same document the editor shows, so making it read-only must
    // flip the answer. It is made writable again before the invoke, which needs an editable
    // document.
    document.setReadOnly(true)
    assertFalse(intention.isAvailable(project, editor, file))
    document.setReadOnly(false)

    intention.invoke(project, editor, file)

    val input = AIAssistantChatInput.getInstance(project)
    val deadline = System.currentTimeMillis() + 20000
    // The chat input is filled asynchronously; polling for up to 20 seconds bounds the wait.
    while (input.request == null && System.currentTimeMillis() < deadline) Thread.sleep(10)
    assertEquals("Refactor the following code:\nval b = a + 1", input.text)
    // The visible text and the request's internal text differ. The internal prompt carries the
    // refactoring instruction, and the assertion message prints the whole internal text when the
    // prefix does not match.
    assertTrue(input.request!!.internalText.startsWith("You should suggest appropriate refactorings"), input.request!!.internalText)
    assertEquals(ChatSessionStorage.SourceAction.REFACTOR_THIS, input.context!!.sourceActionForStatistic)
  }
}
