package com.intellij.lang.javascript.performanceTesting

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.playback.PlaybackContext
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

/**
 * Job 30: the performance-test commands visit the project's JavaScript files in parallel and report per file.
 */
class JSPerformanceCommandsTest {
  @TempDir
  lateinit var folder: Path

  private fun run(command: (String, Int) -> VirtualFilesVisitorCommand, prefix: String): List<String> {
    Files.writeString(folder.resolve("a.js"), "var x = 1;\nfunction f() { return x; }\n")
    Files.createDirectories(folder.resolve("src"))
    Files.writeString(folder.resolve("src/b.js"), "var y = (1;\nvar z = ;\n")
    Files.writeString(folder.resolve("notes.txt"), "var = ;")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val messages = CopyOnWriteArrayList<String>()
    val context = object : PlaybackContext {
      override fun getProject(): Project = project
      override fun message(text: String, currentLine: Int) {
        messages.add(text)
      }
    }
    command(prefix, 1).execute(context).blockingGet(60, TimeUnit.SECONDS)
    return messages.sorted()
  }

  @Test
  fun `the parse-errors command reports the JavaScript files with errors`() {
    // the count is what the parser's recovery makes of the two broken statements
    val messages = run(::JSCheckParseErrorsCommand, JSCheckParseErrorsCommand.PREFIX)
    assertEquals(listOf("js-parse-errors: src/b.js"), messages.map { it.substringBefore(" -> ") })
    assertTrue(messages.single().substringAfter(" -> ").toInt() > 0)
  }

  @Test
  fun `the resolve command reports each reference with its target`() {
    // zero-based line and column of the name, and of the target's name
    assertEquals(listOf("jsref: a.js:1:22 x -> a.js:0:4"), run(::JSResolveReferencesCommand, JSResolveReferencesCommand.PREFIX))
  }

  @Test
  fun `the parser comparison finds the project's trees as a fresh parse`() {
    assertEquals(emptyList<String>(), run(::JSCompareParsersCommand, JSCompareParsersCommand.PREFIX))
  }
}
