/*
 * Registers the reference-expression properties completion provider for basic completion at every
 * string-literal token and, separately, at every identifier token, with no further pattern
 * restriction. Each of the two registrations gets its own provider instance.
 */
package com.intellij.javascript.webSymbols.codeCompletion

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.lang.javascript.JSTokenTypes
import com.intellij.patterns.PlatformPatterns.psiElement

internal class JSWebSymbolPropertiesInRefExpressionCompletionContributor : CompletionContributor() {

  init {
    extend(CompletionType.BASIC,
           psiElement().withElementType(JSTokenTypes.STRING_LITERAL),
           JSWebSymbolPropertiesInRefExpressionCompletionProvider())
    extend(CompletionType.BASIC,
           psiElement().withElementType(JSTokenTypes.IDENTIFIER),
           JSWebSymbolPropertiesInRefExpressionCompletionProvider())
  }
}
