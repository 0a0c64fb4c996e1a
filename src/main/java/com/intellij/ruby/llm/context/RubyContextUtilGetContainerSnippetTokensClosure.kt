/*
 * Counts the tokens of a container snippet, as a suspend function over a coroutine scope, with the
 * shared tokenizer from TokenizerAccessPointService.
 */
package com.intellij.ruby.llm.context

import com.intellij.ml.llm.core.tokenizer.TokenizerAccessPointService
import kotlinx.coroutines.CoroutineScope

internal class RubyContextUtilGetContainerSnippetTokensClosure(private val snippet: String) : suspend (CoroutineScope) -> Int {
    override suspend fun invoke(p1: CoroutineScope): Int = TokenizerAccessPointService.getInstance().getTokenizer().count(snippet)
}
