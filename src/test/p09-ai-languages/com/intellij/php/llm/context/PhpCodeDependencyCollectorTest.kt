/*
 * Checks the PHP dependency collector registered for chat context, on top-level PHP code and on
 * text of another language. Both files are built from the same text, one as PHP and one as plain
 * text, so only the language differs. Each root context is created in a read action and then
 * passed to collectDependencies under runBlocking.
 */
package com.intellij.php.llm.context

import com.intellij.ml.llm.core.chat.context.traverser.ChatAttachmentWithSourcePosition
import com.intellij.ml.llm.core.chat.context.traverser.CodeDependencyCollector
import com.intellij.openapi.application.ReadAction
import com.intellij.psi.PsiFileFactory
import com.jetbrains.php.lang.PhpLanguage
import host.Launcher
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class PhpCodeDependencyCollectorTest {
  @Test
  fun `the registered PHP collector attaches the small file around PHP code outside any function or class, and nothing for code of another language`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val collector = CodeDependencyCollector.EP_NAME.extensionList.filterIsInstance<PhpCodeDependencyCollector>().single()
    val factory = PsiFileFactory.getInstance(project)
    val phpFile = factory.createFileFromText("cart.php", PhpLanguage.INSTANCE, "<?php\necho total();\n")!!
    // No language is given here, so the .txt name decides the file type.
    val textFile = factory.createFileFromText("cart.txt", "<?php\necho total();\n")

    val fromPhp = runBlocking { collector.collectDependencies(ReadAction.compute<ChatAttachmentWithSourcePosition, Throwable> { ChatAttachmentWithSourcePosition.createRootCodeContext(phpFile) }) }
    // One attachment at depth 1 is expected, named as the containing file of the starting symbol.
    assertEquals(listOf("Containing file for initial symbol" to 1), fromPhp.map { it.chatAttachment.name to it.depth })
    assertTrue(runBlocking { collector.collectDependencies(ReadAction.compute<ChatAttachmentWithSourcePosition, Throwable> { ChatAttachmentWithSourcePosition.createRootCodeContext(textFile) }) }.isEmpty())
  }
}
