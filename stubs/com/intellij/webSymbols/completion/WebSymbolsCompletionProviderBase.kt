// Stand-in for the web-symbols plug-in's WebSymbolsCompletionProviderBase: a completion provider that hands the name typed in its context and a query executor to its subclass.
package com.intellij.webSymbols.completion

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.intellij.util.ProcessingContext
import com.intellij.webSymbols.WebSymbolQualifiedKind
import com.intellij.webSymbols.WebSymbolsScope
import com.intellij.webSymbols.query.WebSymbolsQueryExecutor
import com.intellij.webSymbols.query.WebSymbolsQueryExecutorFactory

abstract class WebSymbolsCompletionProviderBase<T : PsiElement> : CompletionProvider<CompletionParameters>() {

  final override fun addCompletions(parameters: CompletionParameters, context: ProcessingContext, result: CompletionResultSet) {
    val position = parameters.position
    val elementContext = getContext(position) ?: return
    // The name is the text of the element at the caret up to the caret
    val name = position.text.substring(0, (parameters.offset - position.textRange.startOffset).coerceIn(0, position.textLength))
    addCompletions(parameters, result, name.length, name, WebSymbolsQueryExecutorFactory.create(position), elementContext)
  }

  protected abstract fun getContext(position: PsiElement): T?

  protected abstract fun addCompletions(parameters: CompletionParameters, result: CompletionResultSet,
                                        position: Int, name: String, queryExecutor: WebSymbolsQueryExecutor, context: T)

  companion object {
    /**
     * Runs the completion query and hands each item the filter accepts to the consumer, unless its name is in [providedNames]
     * already; the names handed on are added there.
     */
    @JvmStatic
    fun processCompletionQueryResults(queryExecutor: WebSymbolsQueryExecutor,
                                      result: CompletionResultSet,
                                      qualifiedKind: WebSymbolQualifiedKind,
                                      name: String,
                                      position: Int,
                                      location: PsiElement,
                                      queryScope: List<WebSymbolsScope> = emptyList(),
                                      providedNames: MutableSet<String>? = null,
                                      filter: (WebSymbolCodeCompletionItem) -> Boolean = { true },
                                      consumer: (WebSymbolCodeCompletionItem) -> Unit) {
      queryExecutor.runCodeCompletionQuery(qualifiedKind, name, position, queryScope)
        .filter(filter)
        .forEach {
          if (providedNames?.add(it.name) != false) consumer(it)
        }
    }
  }
}
