/*
 * Checks prompt-library text handling after the host is launched on a temporary folder. It covers
 * resolving $-variables in a template, building a prompt title from its content, and formatting a
 * prompt name.
 */
package com.intellij.ml.llm.core.chat.promptLibrary

import com.intellij.ml.llm.core.chat.promptLibrary.core.AIAssistantPrompt
import com.intellij.ml.llm.core.chat.promptLibrary.core.variables.AIAssistantPromptLibraryVariable.LANGUAGE
import com.intellij.ml.llm.core.chat.promptLibrary.core.variables.AIAssistantPromptLibraryVariable.SELECTION
import com.intellij.ml.llm.core.chat.promptLibrary.core.variables.AIAssistantPromptLibraryVariablesResolver
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class PromptLibraryVariablesTest {
  /**
   * Every constructor argument is fixed except name and content, so each check below varies only
   * those two.
   */
  private fun prompt(name: String, content: String) =
    AIAssistantPrompt("id", 0, false, name, content, false, true, true, false, 0)

  @Test
  fun `prompt variables expand, unknown ones become empty, and titles use placeholder words`(@TempDir folder: Path) {
    // The host is started before the resolver and prompts are used; the empty block adds no setup.
    Launcher.run(arrayOf(folder.toString())) {}
    val resolver = AIAssistantPromptLibraryVariablesResolver("Explain \$SELECTION in \$LANGUAGE for \$PRODUCT.")
    // $PRODUCT has no entry in the map, so it resolves to nothing and leaves "for ." with its
    // space kept.
    assertEquals("Explain x() in Kotlin for .", resolver.resolve(mapOf(SELECTION to "x()", LANGUAGE to "Kotlin")))

    // The content is trimmed and each variable becomes a placeholder word: $SELECTION →
    // "selection", $LANGUAGE → "language", $PRODUCT → "IDE".
    assertEquals("Refactor selection in language on IDE", prompt("", "  Refactor \$SELECTION in \$LANGUAGE on \$PRODUCT  ").generateTitle())
    // Content made only of whitespace falls back to the default title "New Prompt".
    assertEquals("New Prompt", prompt("", " ").generateTitle())
    // The single underscore in "a_b" comes out doubled as "a__b".
    assertEquals("a__b", prompt("a_b", "").formattedName)
  }
}
