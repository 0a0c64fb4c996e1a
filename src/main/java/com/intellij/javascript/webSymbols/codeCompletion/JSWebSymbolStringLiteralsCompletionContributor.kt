/*
 * Registers the string-literal web-symbol completion provider for basic completion on two token
 * kinds, string literal tokens and identifiers, each with its own provider instance, so both
 * quoted and bare positions can receive these symbols.
 */
package com.intellij.javascript.webSymbols.codeCompletion

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.lang.javascript.JSTokenTypes
import com.intellij.patterns.PlatformPatterns

class JSWebSymbolStringLiteralsCompletionContributor : CompletionContributor() {
  init {
    extend(
      CompletionType.BASIC,
      PlatformPatterns.psiElement().withElementType(JSTokenTypes.STRING_LITERAL),
      JSWebSymbolStringLiteralsCompletionProvider()
    )
    extend(
      CompletionType.BASIC,
      PlatformPatterns.psiElement().withElementType(JSTokenTypes.IDENTIFIER),
      JSWebSymbolStringLiteralsCompletionProvider()
    )
  }
}
