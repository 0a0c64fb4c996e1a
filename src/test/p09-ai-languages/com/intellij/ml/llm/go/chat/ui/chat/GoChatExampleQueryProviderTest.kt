/*
 * Starts the host and checks that it reports no load failure for any class under the listed
 * language packages. It then checks that the registered Go chat example query asks "How to" and
 * mentions a slice.
 */
package com.intellij.ml.llm.go.chat.ui.chat

import com.intellij.ml.llm.core.chat.ui.chat.AIAssistantChatExampleQueryProvider
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

/**
 * matches() needs the whole class name to fit, so only classes inside these packages count.
 */
private val PART_CLASS = Regex("com\\.intellij\\.(ml\\.llm\\.(android|cpp|go|java|javaee|javascript|jupyter|kotlin|python)|php\\.llm|ruby\\.llm)\\..*")

class GoChatExampleQueryProviderTest {
  @Test
  fun `the registered Go provider shows one of the slice example queries`(@TempDir folder: Path) {
    val report = Launcher.run(arrayOf(folder.toString())) {}
    // Only failures of classes in these packages are kept; any of them fails the test with its
    // class name shown.
    assertEquals(emptyList<String>(), report.failures.map { it.className }.filter { PART_CLASS.matches(it) })
    val provider = AIAssistantChatExampleQueryProvider.EP_NAME.extensionList.filterIsInstance<GoChatExampleQueryProvider>().single()
    val query = provider.exampleQueryText
    // The query is passed as the message, so a failure shows the actual text.
    assertTrue(query.startsWith("How to ") && query.contains("a slice"), query)
  }
}
