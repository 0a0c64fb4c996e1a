/*
 * Completes web-symbol JS string literals, either inside a string literal or at a bare identifier
 * where a quoted string could stand. addCompletions queries the symbols with a prefix matcher set
 * to the name minus its opening quote, and shows each result in quotes. At identifier positions it
 * also wraps what is inserted in the code-style quote. The names it adds are recorded so that
 * results from the remaining contributors can be deduplicated afterwards. When an exclusive scope
 * applies inside a literal, the other contributors are stopped instead.
 */
package com.intellij.javascript.webSymbols.codeCompletion

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResult
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementPresentation
import com.intellij.javascript.webSymbols.WrapWithPrefixSuffixNonJSItemNameInsertHandler
import com.intellij.lang.javascript.JSTokenTypes
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings
import com.intellij.lang.javascript.psi.JSCallExpression
import com.intellij.lang.javascript.psi.JSExpression
import com.intellij.lang.javascript.psi.JSIndexedPropertyAccessExpression
import com.intellij.lang.javascript.psi.JSLiteralExpression
import com.intellij.lang.javascript.psi.JSProperty
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiElement
import com.intellij.psi.util.elementType
import com.intellij.webSymbols.WebSymbol
import com.intellij.webSymbols.completion.WebSymbolsCompletionProviderBase
import com.intellij.webSymbols.query.WebSymbolsQueryExecutor

class JSWebSymbolStringLiteralsCompletionProvider
  : WebSymbolsCompletionProviderBase<JSExpression>() {

  override fun addCompletions(parameters: CompletionParameters,
                              result: CompletionResultSet,
                              position: Int,
                              name: String,
                              queryExecutor: WebSymbolsQueryExecutor,
                              context: JSExpression) {
    // Add in-scope string literals
    val hasStringLiteralInQualifier = (parameters.position.elementType == JSTokenTypes.STRING_LITERAL)
    // As in the properties provider, an offset of 1 skips the opening quote of the literal and
    // keeps position aligned with the shortened name.
    val offset = if (hasStringLiteralInQualifier) 1 else 0
    val name = name.substring(offset)
    // Matching against the stripped name keeps the quote character from blocking prefix matches
    // with symbol names.
    val resultWithMatcher = result.withPrefixMatcher(name)
    // Quotes are added only at identifier positions, because inside a literal the existing quotes
    // stay in place.
    val quote = if (!hasStringLiteralInQualifier) JSCodeStyleSettings.getQuote(context) else ""
    // processCompletionQueryResults fills this set through providedNames, and the filter on other
    // contributors' results reads it later; LinkedHashSet keeps insertion order.
    val processedCompletions = LinkedHashSet<String>()

    processCompletionQueryResults(
      queryExecutor,
      resultWithMatcher,
      WebSymbol.JS_STRING_LITERALS,
      name, position - offset, context,
      providedNames = processedCompletions,
      filter = { it.offset <= name.length }
    ) {
      val item = if (hasStringLiteralInQualifier) it
      else it.withInsertHandlerAdded(WrapWithPrefixSuffixNonJSItemNameInsertHandler(quote, quote, true))
      // At an identifier position with single-quote style, a symbol foo is displayed as 'foo';
      // inside a literal it is shown bare.
      item.withDisplayName(quote + (it.displayName ?: it.name) + quote)
        .addToResult(parameters, resultWithMatcher)
    }

    // in case there are other providers with harder to compatible results (for example ending in ws or other delimiter, which does not
    // match in JS identifier prefix matching), get compatible completions from them and add them back to result
    val exclusive = queryExecutor.hasExclusiveScopeFor(WebSymbol.JS_STRING_LITERALS)
    // Inside a literal, an exclusive scope means only these results apply, so no other contributor
    // runs.
    if (context is JSLiteralExpression && exclusive) {
      // we're in a string literal and there's an exclusive section added, just do not attempt to run any other completion contributors
      result.stopHere()
    }
    else {
      // A result from another contributor passes through unless its lookup string, once unquoted,
      // equals a name already added, so "'foo'" is skipped when foo was provided.
      result.runRemainingContributors(parameters) {
        if (!processedCompletions.contains(StringUtil.unquoteString(it.lookupElement.lookupString))) {
          // With an exclusive scope at an identifier position, other contributors' quoted-string
          // items are dropped as well.
          if (exclusive && isStringCompletion(it)) {
            return@runRemainingContributors
          }
          result.passResult(it)
        }
      }
    }
  }

  // A string token qualifies only when its literal is not a bracket index, since that case belongs
  // to the properties provider. An identifier qualifies only when its reference is unqualified and
  // is not a property's name. Its parent must also not be an indexed access or a call expression,
  // such as when it is the callee.
  override fun getContext(position: PsiElement): JSExpression? {
    if (position.elementType == JSTokenTypes.STRING_LITERAL) {
      return (position.parent as? JSLiteralExpression).let {
        if (it != null && it.parent !is JSIndexedPropertyAccessExpression) it
        else null
      }
    }
    else {
      return ((position.parent as? JSReferenceExpression)?.takeIf { it.qualifier == null })
        .let {
          if (it != null
              && !(it.parent is JSProperty && (it.parent as JSProperty).nameIdentifier == it)
              && it.parent !is JSIndexedPropertyAccessExpression
              && it.parent !is JSCallExpression)
            it
          else null
        }
    }
  }

  // Renders the lookup element into a fresh presentation to read its item text. It returns true
  // when that text starts with a single or double quote, and false when the text is null.
  private fun isStringCompletion(completionResult: CompletionResult): Boolean {
    val presentation = LookupElementPresentation()
    completionResult.lookupElement.renderElement(presentation)
    return presentation.itemText?.let {
      it.startsWith('"') || it.startsWith('\'')
    } == true
  }
}
