/*
 * Offers web-symbol JS property names as completions inside object literal keys, then filters the
 * other contributors' results. getContext decides whether the caret is at a key of an object
 * literal. addCompletions queries JS_PROPERTIES for the typed name and adds the matches at a fixed
 * lookup priority. It then drops other contributors' items whose full name the query step placed
 * in the provided set.
 */
package com.intellij.javascript.webSymbols.codeCompletion

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.javascript.webSymbols.WrapWithPrefixSuffixNonJSItemNameInsertHandler
import com.intellij.lang.javascript.JSTokenTypes
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings
import com.intellij.lang.javascript.completion.JSLookupPriority
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression
import com.intellij.lang.javascript.psi.JSProperty
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.psi.PsiElement
import com.intellij.psi.util.elementType
import com.intellij.psi.util.parentOfType
import com.intellij.webSymbols.WebSymbol
import com.intellij.webSymbols.completion.WebSymbolsCompletionProviderBase
import com.intellij.webSymbols.query.WebSymbolsQueryExecutor

internal class JSWebSymbolPropertiesInObjLiteralCompletionProvider
  : WebSymbolsCompletionProviderBase<JSObjectLiteralExpression>() {

  override fun addCompletions(parameters: CompletionParameters,
                              result: CompletionResultSet,
                              position: Int,
                              name: String,
                              queryExecutor: WebSymbolsQueryExecutor,
                              context: JSObjectLiteralExpression) {
    // The property being edited is left out of the existing-name set, so its own partly typed name
    // does not hide suggestions for it.
    val currentPropertyName = parameters.position.parentOfType<JSProperty>()?.name
    val currentProperties = context.properties.mapNotNullTo(HashSet()) { if (it.name != currentPropertyName) it.name else null }
    // A string literal position starts with the opening quote, which is not part of the property name
    val prefixAdjustment = parameters.position.elementType == JSTokenTypes.STRING_LITERAL
    // Example: typing "fo in a string literal gives name "fo and adjustedName fo, and the query
    // position moves back by one to match.
    val adjustedName = name.substring(if (prefixAdjustment) 1 else 0)
    val quoteStyle = JSCodeStyleSettings.getQuote(context)
    // Seeded with the existing names and handed to the query step. Any names that step adds are
    // used below to filter other contributors.
    val providedProperties = HashSet(currentProperties)

    // Only items whose offset lies within the adjusted name are kept. Identifier keys get an
    // insert handler built with the code-style quote as prefix and suffix. String-literal keys
    // already have a quote typed, so they skip it.
    processCompletionQueryResults(queryExecutor, result, WebSymbol.JS_PROPERTIES, adjustedName, position - (if (prefixAdjustment) 1 else 0),
                                  context, emptyList(), providedProperties,
                                  { it.offset <= adjustedName.length },
                                  { item ->
                                    (if (!prefixAdjustment) {
                                      item.withInsertHandlerAdded(WrapWithPrefixSuffixNonJSItemNameInsertHandler(quoteStyle, quoteStyle))
                                    }
                                    else item)
                                      .addToResult(parameters, result, JSLookupPriority.LOCAL_SCOPE_MAX_PRIORITY_EXOTIC.priorityValue)
                                  }
    )

    // Removing the literal's existing names leaves only names added by the query step. Other
    // contributors' items that match existing properties are therefore not filtered out here.
    providedProperties.removeAll(currentProperties)
    result.runRemainingContributors(parameters) {
      val prefix = it.prefixMatcher.prefix
      // Rebuilds the full key from the text before the contributor's own prefix: adjustedName
      // foo-ba, prefix ba and lookup bar give foo-bar.
      val propName = adjustedName.removeSuffix(prefix) + it.lookupElement.lookupString
      if (!providedProperties.contains(propName)) {
        // Re-adds each element with the contributor's own matcher and sorter, so its items keep
        // their matching and ordering.
        result.withPrefixMatcher(it.prefixMatcher)
          .withRelevanceSorter(it.sorter)
          .addElement(it.lookupElement)
      }
    }
  }

  override fun getContext(position: PsiElement): JSObjectLiteralExpression? {
    // The strict search skips the position itself. When the token sits in a reference expression,
    // the property counts only if that expression is its name identifier. A reference in the
    // value, as in { a: b }, therefore yields no context.
    val property = (position.parentOfType<JSProperty>(true)
      ?.takeIf { position.parent !is JSReferenceExpression || position.parent == it.nameIdentifier })
    // Returns null unless the property's parent is an object literal.
    return property?.parent as? JSObjectLiteralExpression
  }

}
