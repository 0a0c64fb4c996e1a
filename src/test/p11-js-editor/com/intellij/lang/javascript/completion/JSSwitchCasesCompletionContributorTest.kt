/*
 * Checks the registered switch-case completion contributor on a TypeScript file with two
 * unfinished switches. The helper puts the caret right before a marker text. It builds completion
 * parameters at the element to the left of the caret and records each lookup string the
 * contributor adds, in the order it adds them. So every assertion checks both which cases are
 * offered and their order.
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
 * The registered switch-case completion offers the cases of an enum and of a union of literals that the switch
 * does not have yet.
 */
class JSSwitchCasesCompletionContributorTest {
  /**
   * JUnit injects a fresh temporary folder here before each test runs, so the field must not be
   * read earlier.
   */
  @TempDir
  lateinit var folder: Path

  private fun complete(file: PsiFile, before: String): List<String> {
    // The caret goes right before the first occurrence of before, so that text must occur in the
    // file; indexOf yields -1 otherwise.
    val offset = file.text.indexOf(before)
    // single() throws unless exactly one registered contributor is of this class.
    val contributor = ExtensionPointName<CompletionContributor>("com.intellij.completion.contributor").extensionList
      .filterIsInstance<JSSwitchCasesCompletionContributor>().single()
    val lookups = ArrayList<String>()
    contributor.fillCompletionVariants(CompletionParameters(file.findElementAt(offset - 1), file, offset),
                                       CompletionResultSet("") { lookups.add(it.lookupString) })
    return lookups
  }

  @Test
  fun `cases of an enum and of a literal union are offered, less those the switch has`() {
    val path = Files.writeString(folder.resolve("a.ts"), """
      enum E { A, B, C }
      function f(e: E, s: 'a' | 'b' | 1) {
        switch (e) {
          case E.A: break;
          cas
        }
        switch (s) {
          case 'b': break;
          cas
        }
      }
    """.trimIndent())
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(path)!!)!!

    // After trimIndent, this marker first occurs right after the cas of the first switch, so
    // completion runs there. E.A is already a case there, which leaves E.B and E.C.
    assertEquals(listOf("case E.B:", "case E.C:"), complete(file, "\n  }\n  switch"))
    // a string is quoted as the code style says, double quotes by default
    assertEquals(listOf("case \"a\":", "case 1:"), complete(file, "\n  }\n}"))
  }
}
