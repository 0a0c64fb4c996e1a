/*
 * Registers the symbols-in-reference-expression provider for basic completion at identifiers whose
 * parent is an unqualified JS reference, so it handles bare names like `foo` but not `a.foo`.
 */
package com.intellij.javascript.webSymbols.codeCompletion

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.lang.javascript.JSTokenTypes
import com.intellij.lang.javascript.patterns.JSPatterns
import com.intellij.patterns.PlatformPatterns

class JSWebSymbolSymbolsInRefExpressionCompletionContributor : CompletionContributor() {
  init {
    extend(
      CompletionType.BASIC,
      PlatformPatterns.psiElement().withElementType(JSTokenTypes.IDENTIFIER)
        .withParent(JSPatterns.jsReferenceExpression().unqualified()),
      JSWebSymbolSymbolsInRefExpressionCompletionProvider()
    )
  }
}
