/*
 * Checks that the PHP lexer provider registered under the base lexer point gives chat snippets a
 * lexer that accepts code without an open tag. The snippet is marked with markAIAssistantFile
 * before getBaseLexer is asked. An unmarked project file gets null, which the test name reads as
 * keeping the default lexer.
 */
package com.intellij.php.llm.chat

import com.intellij.ml.llm.core.chat.ui.AIAssistantUIUtil
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.testFramework.LightVirtualFile
import com.jetbrains.php.lang.lexer.PhpBaseLexerProvider
import com.jetbrains.php.lang.parser.PhpInjectableParserDefinition
import host.Launcher
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class PhpChatLexerProviderTest {
  @Test
  fun `PHP code of a chat snippet gets the lexer without open tag, a project file the default one`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val provider = ExtensionPointName<PhpBaseLexerProvider>("com.jetbrains.php.baseLexerProvider").extensionList
      .filterIsInstance<PhpChatLexerProvider>().single()
    // The snippet text has no <?php tag.
    val snippet = LightVirtualFile("snippet.php", "echo 1;")
    AIAssistantUIUtil.markAIAssistantFile(snippet)
    assertInstanceOf(PhpInjectableParserDefinition.PhpWithOptionalOpenTagLexer::class.java, provider.getBaseLexer(project, snippet))
    // The same provider returns null for an ordinary file that carries an open tag.
    assertNull(provider.getBaseLexer(project, LightVirtualFile("index.php", "<?php echo 1;")))
  }
}
