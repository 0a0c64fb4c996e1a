/*
 * Offers web-symbol JS properties as completions after a qualifier, either in a dotted reference
 * such as `obj.na` or inside a bracket string such as `obj['na`. getContext picks the qualifier
 * expression the query runs against, and addCompletions strips the opening quote from the typed
 * name when the caret is in a string literal. It then queries JS properties and, for dotted
 * references, attaches an insert handler that turns the item into bracket access using the
 * code-style quote. Every item is added with the exotic local-scope priority.
 */
package com.intellij.javascript.webSymbols.codeCompletion

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.lang.javascript.JSTokenTypes
import com.intellij.lang.javascript.completion.JSLookupPriority
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings
import com.intellij.lang.javascript.psi.JSExpression
import com.intellij.lang.javascript.psi.JSIndexedPropertyAccessExpression
import com.intellij.lang.javascript.psi.JSLiteralExpression
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.javascript.webSymbols.WrapWithPrefixSuffixNonJSItemNameInsertHandler
import com.intellij.openapi.editor.Document
import com.intellij.psi.PsiElement
import com.intellij.psi.util.elementType
import com.intellij.webSymbols.WebSymbol
import com.intellij.webSymbols.completion.WebSymbolsCompletionProviderBase
import com.intellij.webSymbols.query.WebSymbolsQueryExecutor

class JSWebSymbolPropertiesInRefExpressionCompletionProvider
  : WebSymbolsCompletionProviderBase<JSExpression>() {

  override fun addCompletions(parameters: CompletionParameters,
                              result: CompletionResultSet,
                              position: Int,
                              name: String,
                              queryExecutor: WebSymbolsQueryExecutor,
                              context: JSExpression) {
    // Add in-scope properties
    val hasStringLiteralInQualifier = (parameters.position.elementType == JSTokenTypes.STRING_LITERAL)
    // Inside a string literal the typed name begins with the opening quote, so an offset of 1
    // drops it: name "'fo" becomes "fo" and position moves back by one to stay aligned with it.
    val offset = if (hasStringLiteralInQualifier) 1 else 0
    val name = name.substring(offset)
    val quote = JSCodeStyleSettings.getQuote(context)

    // The filter keeps only query results whose offset falls within the stripped name.
    processCompletionQueryResults(
      queryExecutor,
      result,
      WebSymbol.JS_PROPERTIES,
      name, position - offset, context, emptyList(),
      filter = { it.offset <= name.length }
    ) {
      // Inside a string literal the item is inserted unchanged; in a dotted reference it is
      // wrapped as [quote name quote].
      val item = if (hasStringLiteralInQualifier) it
      else it.withInsertHandlerAdded(object : WrapWithPrefixSuffixNonJSItemNameInsertHandler("[$quote", "$quote]") {
        // The character just before startOffset is the dot of the reference, and it is removed so
        // `obj.` becomes `obj["name"]` rather than `obj.["name"]`.
        override fun insertPrefix(document: Document, startOffset: Int) {
          super.insertPrefix(document, startOffset)
          // Drop the dot before the inserted bracket access
          if (startOffset > 0 && document.charsSequence[startOffset - 1] == '.') {
            document.replaceString(startOffset - 1, startOffset, "")
          }
        }
      })
      item.addToResult(parameters, result, JSLookupPriority.LOCAL_SCOPE_MAX_PRIORITY_EXOTIC.priorityValue)
    }
  }

  // For a string token, the literal must be the index of an indexed property access, and that
  // access's qualifier is returned; otherwise the qualifier of the enclosing reference is
  // returned. The result is null when the shape does not match or the reference is unqualified.
  override fun getContext(position: PsiElement): JSExpression? {
    if (position.elementType == JSTokenTypes.STRING_LITERAL) {
      return (position.parent as? JSLiteralExpression)
        ?.parent
        ?.let { it as? JSIndexedPropertyAccessExpression }
        ?.qualifier
    }
    else {
      return (position.parent as? JSReferenceExpression)?.qualifier
    }
  }
}
