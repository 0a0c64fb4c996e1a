/*
 * Looks up the internal embeddings action and checks that update leaves it neither enabled nor
 * visible on this host. It then runs the action and expects it to return without error.
 */
package com.intellij.ml.llm.embeddings.internal

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import host.Launcher
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class LLMGenerateEmbeddingsActionTest {
  @Test
  fun `the internal embeddings action is hidden outside internal mode and stops when its input is cancelled`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    // The data context answers only the project key and gives null for every other key.
    val event = AnActionEvent.createFromDataContext("test", null, DataContext { if (it == CommonDataKeys.PROJECT.name) project else null })
    val action = ActionManager.getInstance().getAction("AIAssistant.Internal.GenerateEmbeddings")

    // update writes the action's state into the event's presentation, which is read next.
    action.update(event)
    assertFalse(event.presentation.isEnabledAndVisible)
    // With no screen the input dialog answers as cancelled, so no result dialog is shown.
    action.actionPerformed(event)
  }
}
