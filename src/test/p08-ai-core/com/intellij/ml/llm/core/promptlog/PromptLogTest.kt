/*
 * Checks that LogLLMChatService writes a logged chat as markdown into a folder named after the
 * project under the prompt log path. It also checks that opening that log deletes files in the
 * folder last modified more than 30 days ago and keeps newer ones. The folder is created and
 * filled before the first log call.
 */
package com.intellij.ml.llm.core.promptlog

import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.chat.v5.LLMChatUserMessage
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.TimeUnit

class PromptLogTest {
  @Test
  fun `a request is logged as markdown in the project's log, and opening a new log drops logs older than 30 days`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val dir = LLMPromptLogHelper.getInstance().getPromptLogPath().resolve(project.name)
    Files.createDirectories(dir)
    // Backdated by 31 days, one past the 30-day limit, so this file must be deleted.
    val old = Files.writeString(dir.resolve("old.md"), "old").toFile().apply { setLastModified(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(31)) }
    // One day old, well inside the limit, so this file must stay.
    val recent = Files.writeString(dir.resolve("recent.md"), "recent").toFile().apply { setLastModified(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1)) }

    val service = LogLLMChatService.getInstance(project)
    service.log(LLMChat(listOf(LLMChatUserMessage("Explain this code"))))

    // logFile is set once log has opened the file.
    val log = service.logFile!!
    assertEquals(dir.toFile(), log.parentFile)
    assertTrue(log.name.endsWith("ai-assistant-requests.md"))
    // The expected layout is a bold bracketed timestamp, a bold role name ending in a colon, then
    // the message text, each block followed by a blank line.
    assertTrue(log.readText().matches(Regex("""\*\*\[[-0-9 :,]+]\*\*\n\n\*\*\w+:\*\*\n\nExplain this code\n\n""")))
    assertFalse(old.exists())
    assertTrue(recent.exists())
  }
}
