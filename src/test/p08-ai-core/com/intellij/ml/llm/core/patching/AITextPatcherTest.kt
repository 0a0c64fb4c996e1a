/*
 * Feeds unified-diff text to AITextPatcher in chunks, the way a streamed answer arrives, and
 * checks patchedText. Chunks go in through appendChunkText, and finishPatch ends the stream. The
 * second test shows that each complete line is applied as soon as it arrives, while an unfinished
 * line waits.
 */
package com.intellij.ml.llm.core.patching

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class AITextPatcherTest {
  /**
   * Splits the diff into pieces of chunkSize characters, so lines and markers are cut mid-way; the
   * first chunk of the first diff is "---".
   */
  private fun patch(initial: String, diff: String, chunkSize: Int = 3): AITextPatcher =
    AITextPatcher(initial).apply {
      diff.chunked(chunkSize).forEach { appendChunkText(it) }
      finishPatch()
    }

  @Test
  fun `a streamed unified diff is applied to the text`() {
    val diff = "--- a/Main.kt\n+++ b/Main.kt\n@@ -1,3 +1,3 @@\n fun main() {\n-  println(\"a\")\n+  println(\"b\")\n }\n"
    val patcher = patch("fun main() {\n  println(\"a\")\n}\n", diff)
    assertEquals("fun main() {\n  println(\"b\")\n}\n", patcher.patchedText.toString())
    assertTrue(patcher.hasModifications)
  }

  @Test
  fun `each completed line is applied while the answer still streams`() {
    val patcher = AITextPatcher("a\nc\n")
    // Both complete lines apply at once; the "+unfinish" fragment has no line break yet and is
    // held back.
    patcher.appendChunkText(" a\n+b\n+unfinish")
    assertEquals("a\nb\nc\n", patcher.patchedText.toString())
    // The rest of the line arrives with its break, so the whole "unfinished" line is inserted
    // after "b".
    patcher.appendChunkText("ed\n")
    patcher.finishPatch()
    assertEquals("a\nb\nunfinished\nc\n", patcher.patchedText.toString())
  }

  @Test
  fun `a removed line is found by its text when the indentation differs`() {
    // The removal line has no indent, while the source line has four spaces; the line still
    // matches and is removed.
    val patcher = patch("class A {\n    val x = 1\n    val y = 2\n}\n", "-val x = 1\n")
    assertEquals("class A {\n    val y = 2\n}\n", patcher.patchedText.toString())
  }

  @Test
  fun `a removal that matches no line, or only part of one, leaves the text alone`() {
    // "x + y" is only part of a line and "missing" matches none, so neither removal applies and
    // hasModifications stays false.
    val patcher = patch("val total = x + y\n", "-x + y\n-missing\n")
    assertEquals("val total = x + y\n", patcher.patchedText.toString())
    assertFalse(patcher.hasModifications)
  }

  @Test
  fun `lines before the file header and hunk headers are skipped`() {
    val diff = "Here is the change:\n--- a\n+++ b\n@@ -1 +1 @@\n-old\n+new\n"
    // chunkSize 1 sends one character at a time; the prose line and the ---, +++ and @@ headers
    // never count as content.
    assertEquals("new\nrest\n", patch("old\nrest\n", diff, chunkSize = 1).patchedText.toString())
  }
}
