/*
 * Registers the object-literal properties completion provider for basic completion on identifier
 * or string-literal tokens whose parent is a JSProperty. It also matches such tokens inside a
 * JSReferenceExpression that is itself a JSProperty's child, which covers keys wrapped in a
 * reference expression.
 */
package com.intellij.javascript.webSymbols.codeCompletion

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.lang.javascript.JSTokenTypes
import com.intellij.lang.javascript.psi.JSProperty
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.patterns.PlatformPatterns.psiElement
import com.intellij.psi.tree.TokenSet

internal class JSWebSymbolPropertiesInObjLiteralCompletionContributor : CompletionContributor() {

  init {
    extend(CompletionType.BASIC,
           psiElement().withElementType(TokenSet.create(JSTokenTypes.IDENTIFIER, JSTokenTypes.STRING_LITERAL))
             .andOr(
               psiElement().withParent(JSProperty::class.java),
               psiElement().withParent(psiElement(JSReferenceExpression::class.java).withParent(JSProperty::class.java)),
             ),
           JSWebSymbolPropertiesInObjLiteralCompletionProvider())
  }
}
