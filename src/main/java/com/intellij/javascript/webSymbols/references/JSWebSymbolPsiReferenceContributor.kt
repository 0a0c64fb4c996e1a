/*
 * Attaches references to JS reference expressions resolved through matchJSSymbol. A matched symbol
 * yields a reference that resolves to an implicit JS element built from that symbol. With no
 * match, a reference without a symbol is added only when the executor has an exclusive scope for
 * JS symbols, and it resolves as an unresolved symbol. In every other case the expression gets no
 * reference from this contributor.
 */
package com.intellij.javascript.webSymbols.references

import com.intellij.javascript.webSymbols.toJSImplicitElement
import com.intellij.lang.javascript.patterns.JSPatterns
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.resolve.JSResolveResult
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiPolyVariantReferenceBase
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceContributor
import com.intellij.psi.PsiReferenceProvider
import com.intellij.psi.PsiReferenceRegistrar
import com.intellij.psi.ResolveResult
import com.intellij.util.ProcessingContext
import com.intellij.webSymbols.WebSymbol

class JSWebSymbolPsiReferenceContributor : PsiReferenceContributor() {

  override fun registerReferenceProviders(registrar: PsiReferenceRegistrar) {
    registrar.registerReferenceProvider(JSPatterns.jsReferenceExpression(), ReferenceExpressionPsiReferenceProvider())
  }

  private class ReferenceExpressionPsiReferenceProvider : PsiReferenceProvider() {

    override fun getReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> {
      if (element !is JSReferenceExpression) return PsiReference.EMPTY_ARRAY

      // A null pair means no executor could be built or the name was empty, so no reference is
      // created.
      val (symbol, queryExecutor) = matchJSSymbol(element) ?: return PsiReference.EMPTY_ARRAY
      return if (symbol != null)
        arrayOf(WebSymbolPsiReference(symbol, element))
      else
        if (queryExecutor.hasExclusiveScopeFor(WebSymbol.JS_SYMBOLS))
          arrayOf(WebSymbolPsiReference(null, element))
        else
          emptyArray()
    }

  }

  /**
   * The reference covers the expression's own reference range, and the false flag makes it a hard
   * reference rather than a soft one.
   */
  class WebSymbolPsiReference(private val symbol: WebSymbol?, expr: JSReferenceExpression)
    : PsiPolyVariantReferenceBase<PsiElement>(expr, expr.rangeInElement, false) {

    override fun multiResolve(incompleteCode: Boolean): Array<ResolveResult> {
      val target = symbol
      if (target != null) {
        // A new implicit element is built on every resolve call, anchored on the referencing
        // expression.
        return arrayOf(JSResolveResult(target.toJSImplicitElement(element)))
      }

      // A null symbol gives one result with no element and the UNRESOLVED_SYMBOL problem kind.
      return arrayOf(JSResolveResult(null, null, JSResolveResult.ProblemKind.UNRESOLVED_SYMBOL))
    }

  }
}
