/*
 * Tests the registered actions that set and reset a mocked inline completion answer. The set
 * action takes the virtual file from the action's data context. The answer it reports is the
 * file's current content, re-read on each request, until the reset action clears it and hides
 * itself.
 */
package com.intellij.ml.llm.completion.inline.requests

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import com.intellij.openapi.vfs.LocalFileSystem
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class LLMInlineCompletionMockResponseActionsTest {
  @Test
  fun `the registered mock actions answer inline completion from a file, read anew each time, until reset`(@TempDir folder: Path) {
    // The answer file holds a fenced code block, like a model answer would.
    val answer = Files.writeString(folder.resolve("answer.md"), "```\nreturn 1\n```")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val file = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(answer)!!
    // The set action reads the file from VIRTUAL_FILE; the project comes along for the actions.
    val context = SimpleDataContext.builder().add(CommonDataKeys.PROJECT, project).add(PlatformDataKeys.VIRTUAL_FILE, file).build()
    fun event() = AnActionEvent.createFromDataContext("test", null, context)
    val reset = ActionManager.getInstance().getAction("AIAssistant.InlineCompletion.ResetMockResponse")

    ActionManager.getInstance().getAction("AIAssistant.InlineCompletion.SetMockResponse").actionPerformed(event())
    assertEquals("```\nreturn 1\n```", LLMInlineCompletionProviderMocking.getMockResponse())
    // The file changes after the set action ran, and the next read already returns the new
    // content.
    Files.writeString(answer, "```\nreturn 2\n```")
    assertEquals("```\nreturn 2\n```", LLMInlineCompletionProviderMocking.getMockResponse())

    reset.actionPerformed(event())
    // After reset there is no mock answer at all.
    assertNull(LLMInlineCompletionProviderMocking.getMockResponse())
    // update hides the reset action once no mock answer is set.
    assertFalse(event().also { reset.update(it) }.presentation.isVisible)
  }
}
