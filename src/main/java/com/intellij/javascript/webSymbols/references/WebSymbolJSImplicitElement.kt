/*
 * Wraps a WebSymbol as a JS local implicit element, so JS code insight can treat the symbol as a
 * variable, property or other JS kind. The name, JS type and implicit-element kind are worked out
 * from the symbol at construction by the companion helpers. createFrom picks the provider element:
 * the symbol's own PSI source when it has one, otherwise the caller's context. Equality combines
 * symbol, provider and the equivalence flag, and isEquivalentTo reuses it.
 */
package com.intellij.javascript.webSymbols.references

import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.ecma6.impl.JSLocalImplicitElementImpl
import com.intellij.lang.javascript.psi.stubs.TypeScriptMergedTypeImplicitElement
import com.intellij.lang.javascript.psi.types.guard.JSTypeGuardUtil
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.webSymbols.PsiSourcedWebSymbol
import com.intellij.webSymbols.WebSymbol
import com.intellij.webSymbols.js.WebSymbolJsKind
import com.intellij.webSymbols.utils.qualifiedKind
import java.util.Objects

/**
 * The constructor is private, so every instance goes through createFrom, which sets
 * equivalentToProvider consistently with the provider choice.
 */
internal class WebSymbolJSImplicitElement private constructor(
  private val symbol: WebSymbol,
  provider: PsiElement,
  private val equivalentToProvider: Boolean = false,
) : JSLocalImplicitElementImpl(symbol.name, symbol.jsType(), provider, symbol.jsKind().toImplicitElementKind()) {

  /**
   * Only a Boolean true counts, so a String "true" in the property still yields a non-const
   * element.
   */
  override fun isConst(): Boolean =
    symbol.properties["read-only"] == true

  /**
   * The range is borrowed from the provider element because the implicit element has no text of
   * its own.
   */
  override fun getTextRange(): TextRange? =
    myProvider!!.textRange

  /**
   * A TypeScript merged element is compared through its explicit element, so merging does not hide
   * a match.
   */
  override fun isEquivalentTo(another: PsiElement?): Boolean =
    when (another) {
      is WebSymbolJSImplicitElement -> this == another
      is TypeScriptMergedTypeImplicitElement -> this == another.explicitElement
      else -> {
        // Matching the provider counts only when the provider is the symbol's own source, not a
        // borrowed context element.
        equivalentToProvider && myProvider!! == another
      }
    }

  /**
   * Uses the same three fields as hashCode, so equal elements hash alike.
   */
  override fun equals(other: Any?): Boolean =
    other is WebSymbolJSImplicitElement
    && other.symbol == symbol
    && other.myProvider == myProvider
    && other.equivalentToProvider == equivalentToProvider

  override fun hashCode(): Int =
    Objects.hash(symbol, myProvider, equivalentToProvider)

  companion object {
    // Explicit kind first, then the string-based kind, then a default by qualified kind
    private fun WebSymbol.jsKind(): WebSymbolJsKind =
      properties["kind"] as? WebSymbolJsKind
      ?: (properties["js-symbol-kind"] as? String)
        ?.let { kindStr ->
          WebSymbolJsKind.entries.find { it.name.equals(kindStr, true) }
        }
      ?: if (qualifiedKind == WebSymbol.JS_PROPERTIES) WebSymbolJsKind.Property
      else WebSymbolJsKind.Variable

    // With a PsiSourcedWebSymbol the source becomes the provider and the flag is true; otherwise
    // the context is used and the flag is false.
    internal fun createFrom(symbol: WebSymbol, context: PsiElement): WebSymbolJSImplicitElement {
      val sourceElement = (symbol as? PsiSourcedWebSymbol)?.source
      return WebSymbolJSImplicitElement(
        symbol, sourceElement ?: context, sourceElement != null
      )
    }

    // A type that is not a JSType becomes null, and the result is always marked strict.
    private fun WebSymbol.jsType(): JSType? =
      (type as? JSType)
        .let {
          // A null required counts as required; only an explicit false wraps the type with
          // undefined, for example string becoming string or undefined.
          if (required != false) it
          else JSTypeGuardUtil.wrapWithUndefined(it, null)
        }
        ?.copyWithStrict(true)
  }

}
