/*
 * Decides whether a text is short enough, by token count, to count as a small code snippet.
 */
package com.intellij.php.llm.context

import com.intellij.ml.llm.core.tokenizer.TokenizerAccessPointService
import kotlinx.coroutines.CoroutineScope

internal class PhpCodeDependencyCollectorIsSmallCodeSnippetClosure(
  val text: String,
) : suspend (CoroutineScope) -> Boolean {
  override suspend fun invoke(scope: CoroutineScope): Boolean {
    // Length is measured with the shared tokenizer service, so it counts tokens rather than
    // characters or lines.
    val tokenizer = TokenizerAccessPointService.getInstance().getTokenizer()

    // a snippet counts as small below 800 tokens
    return tokenizer.count(text) < 800
  }
}
