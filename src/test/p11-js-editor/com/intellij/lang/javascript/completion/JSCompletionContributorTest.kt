/*
 * The helper finds the single JSCompletionContributor on the completion extension point and calls
 * it directly at an offset found by searching the file text. It collects each added lookup string
 * in order. The sorter test builds lookup elements by hand and needs no file or project.
 */
package com.intellij.lang.javascript.completion

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.PrioritizedLookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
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
 * The registered JavaScript completion offers the TypeScript directives after '@' in a line comment; and the
 * priority rules the completion core ranks items by.
 */
class JSCompletionContributorTest {
  @TempDir
  lateinit var folder: Path

  /**
   * The offset is where [before] starts, and the leaf just before it is the completion position,
   * so a search string beginning with '|' puts the caret at that mark.
   */
  private fun complete(file: PsiFile, before: String): List<String> {
    val offset = file.text.indexOf(before)
    val contributor = ExtensionPointName<CompletionContributor>("com.intellij.completion.contributor").extensionList
      .filterIsInstance<JSCompletionContributor>().single()
    val lookups = ArrayList<String>()
    contributor.fillCompletionVariants(CompletionParameters(file.findElementAt(offset - 1), file, offset),
                                       CompletionResultSet("") { lookups.add(it.lookupString) })
    return lookups
  }

  @Test
  fun `directives are offered after an at sign at the start of a line comment`() {
    // Each '|' is a caret mark in the file text. The first follows "@ts-i" and the second follows
    // a bare '@' in a comment after code. The third follows "@x " after other text, and the fourth
    // ends a comment with no '@'.
    val path = Files.writeString(folder.resolve("a.js"), "// @ts-i|\nlet a = 1; // @|\n// see @x |\n// note|\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(path)!!)!!

    // After "@ts-i" only ts-ignore is left. A bare '@' in a comment that follows code on the same
    // line still counts as the start of the comment, so it gets all four directives.
    assertEquals(listOf("ts-ignore"), complete(file, "|\nlet"))
    // a JavaScript file gets ts-check after the TypeScript directives
    assertEquals(listOf("ts-ignore", "ts-nocheck", "ts-expect-error", "ts-check"), complete(file, "|\n// see"))
    // text before the '@' stops the suggestions
    assertEquals(emptyList<String>(), complete(file, " |\n// note"))
  }

  @Test
  fun `the own sorter puts higher priority first and then higher proximity`() {
    val plain = LookupElementBuilder.create("plain")
    val smart = JSCompletionUtil.withJSLookupPriority(LookupElementBuilder.create("smart"), JSLookupPriority.SMART_PRIORITY)
    val near = PrioritizedLookupElement.withExplicitProximity(
      JSCompletionUtil.withJSLookupPriority(LookupElementBuilder.create("near"), JSLookupPriority.SMART_PRIORITY), 9)
    // a priority set again replaces the one the item had
    val lowered = JSCompletionUtil.withJSLookupPriority(smart, JSLookupPriority.LOWEST_PRIORITY)
    // An element never given a priority reads as LOWEST_PRIORITY, the same value as one lowered
    // explicitly.
    assertEquals(JSLookupPriority.LOWEST_PRIORITY.priorityValue, JSCompletionUtil.getLookupElementPriority(lowered))
    assertEquals(JSLookupPriority.LOWEST_PRIORITY.priorityValue, JSCompletionUtil.getLookupElementPriority(plain))

    // near and smart share SMART_PRIORITY, so near's proximity of 9 puts it ahead of smart; plain
    // has the lowest priority and comes last.
    val sorted = listOf(plain, smart, near).sortedWith(JSCompletionContributor.createOwnSorter(CompletionParameters(0)).comparator)
    assertEquals(listOf("near", "smart", "plain"), sorted.map { it.lookupString })
  }
}
