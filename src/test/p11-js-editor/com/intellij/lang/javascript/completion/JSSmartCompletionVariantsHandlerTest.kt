/*
 * The helper runs the JSCompletionContributor from the completion extension point with
 * CompletionType.SMART and keeps whole LookupElements. This lets the test read the tail type
 * stored under JSInsertHandler.FORCED_TAIL_TYPE. The file declares draw with two required
 * parameters and one optional one. Three variables all start with "w" but have number, string and
 * inferred boolean types.
 */
package com.intellij.lang.javascript.completion

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.codeInsight.lookup.CommaTailType
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

/**
 * Smart completion through the registered JavaScript completion offers, for a call's argument, the names whose type
 * fits the parameter, with a comma after the item where a required parameter follows.
 */
class JSSmartCompletionVariantsHandlerTest {
  @TempDir
  lateinit var folder: Path

  /** The smart completion items for the word that ends where [before] starts. */
  private fun completeSmart(file: PsiFile, before: String): List<LookupElement> {
    val offset = file.text.indexOf(before)
    // The leaf before the offset is the word being completed, and its text becomes the result
    // set's prefix.
    val position = file.findElementAt(offset - 1)!!
    val contributor = ExtensionPointName<CompletionContributor>("com.intellij.completion.contributor").extensionList
      .filterIsInstance<JSCompletionContributor>().single()
    val lookups = ArrayList<LookupElement>()
    contributor.fillCompletionVariants(CompletionParameters(position, file, offset).withType(CompletionType.SMART),
                                       CompletionResultSet(position.text) { lookups.add(it) })
    return lookups
  }

  @Test
  fun `an argument is offered the names of its parameter's type, with a comma where a required parameter follows`() {
    // wide, word and wild all share the typed "w", so their types decide the choice: wide is a
    // number, word a string, and wild is inferred as boolean from true.
    val path = Files.writeString(folder.resolve("a.ts"), "function draw(width: number, label: string, note?: string) {}\n" +
                                                         "let wide: number = 1;\nlet word: string = '';\nlet wild = true;\ndraw(w, word);\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(path)!!)!!

    // ", word)" follows the "w" in the first argument, whose parameter width is a number. Only
    // wide fits, and it gets a comma tail because the required label comes next.
    val first = completeSmart(file, ", word)")
    assertEquals(listOf("wide"), first.map { it.lookupString })
    assertSame(CommaTailType.INSTANCE, first.single().getUserData(JSInsertHandler.FORCED_TAIL_TYPE))

    // ");\n" follows "word" in the second argument, a string. The next parameter, note, is
    // optional, so no forced tail is set.
    val second = completeSmart(file, ");\n")
    assertEquals(listOf("word"), second.map { it.lookupString })
    assertNull(second.single().getUserData(JSInsertHandler.FORCED_TAIL_TYPE))
  }
}
