/*
 * Each test writes one JavaScript file and takes the project from Launcher.run. The helper runs
 * the single JSCompletionContributor from the completion extension point at the end of a word,
 * found by searching for the text that follows it. Results are compared in the order the
 * contributor added them.
 */
package com.intellij.lang.javascript.completion

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

/**
 * The registered JavaScript completion offers the keywords that fit where a name is typed.
 */
class JSKeywordsCompletionProviderTest {
  @TempDir
  lateinit var folder: Path

  private fun open(text: String): PsiFile {
    val path = Files.writeString(folder.resolve("a.js"), text)
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    return PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(path)!!)!!
  }

  /** The items offered for the word that ends where [before] starts, matched against that word. */
  private fun complete(file: PsiFile, before: String, occurrence: Int = 0): List<String> {
    var offset = file.text.indexOf(before)
    // Each repeat searches again from one past the previous hit. In "function f() {\n
    // re\n}\nre\n", occurrence 3 reaches the fourth newline, right after the top-level "re".
    repeat(occurrence) { offset = file.text.indexOf(before, offset + 1) }
    val position = file.findElementAt(offset - 1)!!
    val contributor = ExtensionPointName<CompletionContributor>("com.intellij.completion.contributor").extensionList
      .filterIsInstance<JSCompletionContributor>().single()
    val lookups = ArrayList<String>()
    contributor.fillCompletionVariants(CompletionParameters(position, file, offset),
                                       CompletionResultSet(position.text) { lookups.add(it.lookupString) })
    return lookups
  }

  @Test
  fun `return is offered at the start of a statement inside a function only`() {
    val file = open("function f() {\n  re\n}\nre\n")
    // "\n}" follows the "re" inside f, a statement start in a function, so return comes after
    // require.
    assertEquals(listOf("require", "return"), complete(file, "\n}"))
    // The fourth newline ends the top-level "re", outside any function, so only require is
    // offered.
    assertEquals(listOf("require"), complete(file, "\n", 3))
  }

  @Test
  fun `statement keywords start statements, continue needs a loop, a qualified name gets none`() {
    val file = open("x = t;\nfor (;;) { co }\nswitch (x) { case 1: co }\na.t;\n")
    // ";\nfor" follows the "t" in "x = t", where the expression keywords this, typeof and true
    // fit.
    assertEquals(listOf("this", "typeof", "true"), complete(file, ";\nfor"))
    // " }\nswitch" ends the "co" inside the for loop, where continue fits beside const; in the
    // switch case below, const alone is offered.
    assertEquals(listOf("const", "continue"), complete(file, " }\nswitch"))
    assertEquals(listOf("const"), complete(file, " }\na.t"))
    // The second ";\n" ends "a.t", a qualified name, which gets no items at all.
    assertEquals(emptyList<String>(), complete(file, ";\n", 1))
  }
}
