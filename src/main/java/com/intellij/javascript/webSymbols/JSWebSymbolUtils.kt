/*
 * Bridges web symbols and the JavaScript plugin. It reads a symbol's JS type and kind, resolves
 * web-symbol references inside JS reference expressions, and derives an API status from JSDoc. It
 * also turns symbol types into completion type text and documentation HTML. decorateWithSymbolType
 * only delegates to decorateWithJsType, and both it and renderJsTypeForDocs first apply generic
 * arguments from an optional substitutor before producing text.
 */
package com.intellij.javascript.webSymbols

import com.intellij.javascript.webSymbols.references.JSWebSymbolPsiReferenceContributor
import com.intellij.javascript.webSymbols.references.WebSymbolJSImplicitElement
import com.intellij.lang.javascript.documentation.JSDocumentationUtils
import com.intellij.lang.javascript.documentation.JSHtmlHighlightingUtil
import com.intellij.lang.javascript.psi.JSDocOwner
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.JSTypeUtils
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor
import com.intellij.psi.PsiElement
import com.intellij.psi.ResolveResult
import com.intellij.psi.impl.source.resolve.reference.ReferenceProvidersRegistry
import com.intellij.webSymbols.PsiSourcedWebSymbol
import com.intellij.webSymbols.WebSymbol
import com.intellij.webSymbols.WebSymbolApiStatus
import com.intellij.webSymbols.completion.WebSymbolCodeCompletionItem
import com.intellij.webSymbols.html.WebSymbolHtmlAttributeValue
import com.intellij.webSymbols.js.WebSymbolJsKind
import com.intellij.webSymbols.utils.HtmlMarkdownUtils
import com.intellij.webSymbols.utils.qualifiedKind

@get:JvmName("getJSType")
inline val WebSymbol.jsType: JSType?
  get() = type as? JSType

/**
 * The kind is resolved in order. An explicit WebSymbolJsKind in "kind" wins. Otherwise a
 * "js-symbol-kind" string is matched case-insensitively against enum names, so "property" gives
 * Property. An absent or unmatched value falls back to Property for JS properties and to Variable
 * for everything else.
 */
@get:JvmName("getJSKind")
inline val WebSymbol.jsKind: WebSymbolJsKind
  get() = (properties["kind"] as? WebSymbolJsKind)
          ?: properties["js-symbol-kind"]
            ?.let { it as? String }
            ?.let { kind -> WebSymbolJsKind.entries.find { it.name.equals(kind, true) } }
          ?: if (qualifiedKind == WebSymbol.JS_PROPERTIES)
            WebSymbolJsKind.Property
          else
            WebSymbolJsKind.Variable

@get:JvmName("getJSType")
inline val WebSymbolHtmlAttributeValue.jsType: JSType?
  get() = langType as? JSType

/**
 * Returns null, not an empty array, when no provider yields a WebSymbolPsiReference; otherwise the
 * multiResolve results of every such reference are concatenated in order.
 */
fun resolveWebSymbolsInJSReferenceExpression(expression: JSReferenceExpression): Array<ResolveResult>? =
  ReferenceProvidersRegistry.getReferencesFromProviders(expression)
    .filterIsInstance<JSWebSymbolPsiReferenceContributor.WebSymbolPsiReference>()
    .takeIf { it.isNotEmpty() }
    ?.flatMap { it.multiResolve(false).toList() }
    ?.toTypedArray()

/**
 * The variant is chosen by isDeprecated, and the message is recomputed on each getter access. An
 * owner that is not a PsiElement gets null messages. Blank deprecation text becomes null, and
 * non-blank text is converted from Markdown to HTML.
 */
val JSDocOwner.apiStatus: WebSymbolApiStatus
  get() = (this as? PsiElement).let { element ->
    if (isDeprecated)
      object : WebSymbolApiStatus.Deprecated {
        override val message: String?
          get() = element?.let { JSDocumentationUtils.getDeprecationMessage(it) }
            ?.takeIf { it.isNotBlank() }
            ?.let { HtmlMarkdownUtils.toHtml(it) }
      }
    else
      object : WebSymbolApiStatus.Stable {
        override val since: String?
          get() = element?.let { JSDocumentationUtils.getSinceMessage(it) }
            ?.takeIf { it.isNotBlank() }
      }
  }


fun WebSymbol.toJSImplicitElement(context: PsiElement): JSImplicitElement =
  WebSymbolJSImplicitElement.Companion.createFrom(this, context) as JSImplicitElement

fun WebSymbolCodeCompletionItem.decorateWithSymbolType(symbol: WebSymbol?, substitutor: JSTypeSubstitutor? = null): WebSymbolCodeCompletionItem {
  return decorateWithJsType(symbol?.jsType, substitutor)
}

fun WebSymbolCodeCompletionItem.decorateWithJsType(type: JSType?, substitutor: JSTypeSubstitutor? = null): WebSymbolCodeCompletionItem =
  type?.let { JSTypeUtils.applyGenericArguments(type, substitutor) }
    ?.let {
      // When substitution changes the type, the shorter presentable text of the two forms is
      // shown, so an 11-character generic text beats a 30-character expanded one.
      val substituted = it.substitute()
      if (substituted != it) {
        val text1 = it.getTypeText(JSType.TypeTextFormat.PRESENTABLE)
        val text2 = substituted.getTypeText(JSType.TypeTextFormat.PRESENTABLE)
        withTypeText(if (text1.length < text2.length) text1 else text2)
      }
      else
        withTypeText(it.getTypeText(JSType.TypeTextFormat.PRESENTABLE))
    }
  ?: this

fun WebSymbol.renderJsTypeForDocs(identifier: String?, substitutor: JSTypeSubstitutor? = null): String? =
  jsType?.let { JSTypeUtils.applyGenericArguments(it, substitutor) }
    ?.substitute()
    ?.let {
      // The PSI source of a PsiSourcedWebSymbol is preferred, then psiContext, then the type's own
      // source element. With none of these, plain type HTML with links is rendered instead.
      val source = (this as? PsiSourcedWebSymbol)?.source ?: psiContext ?: it.sourceElement
      if (source != null)
        // Renders the type as if declared on a dummy "name", then strips that word and the first
        // ":&#32;" so only the type HTML remains; the identifier is prefixed again below.
        JSHtmlHighlightingUtil.getElementHtmlHighlighting(source, "name", it).toString()
          .replaceFirst("name", "", false)
          .replaceFirst(":&#32;", "", false)
      else
        JSHtmlHighlightingUtil.getTypeWithLinksHtmlHighlighting(it, null, false)
    }
    ?.let { if (identifier == null) it.toString() else "$identifier:&#32;$it" }
