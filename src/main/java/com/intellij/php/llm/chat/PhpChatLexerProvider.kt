/*
 * Supplies a PHP lexer that accepts code with or without an opening tag, but only for AI assistant
 * files.
 */
package com.intellij.php.llm.chat

import com.intellij.lexer.Lexer
import com.intellij.ml.llm.core.chat.ui.AIAssistantUIUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.php.lang.lexer.PhpBaseLexerProvider
import com.jetbrains.php.lang.parser.PhpInjectableParserDefinition

internal class PhpChatLexerProvider : PhpBaseLexerProvider {
  override fun getBaseLexer(project: Project?, virtualFile: VirtualFile?): Lexer? {
    // A null file and any file that is not an AI assistant file get null, so this provider offers
    // no lexer for them.
    return if (virtualFile != null && AIAssistantUIUtil.isAIAssistantFile(virtualFile)) PhpInjectableParserDefinition.PhpWithOptionalOpenTagLexer()
    else null
  }
}
