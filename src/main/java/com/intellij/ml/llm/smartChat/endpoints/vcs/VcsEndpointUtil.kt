/*
 * Caps a text response at DIFF_TOKEN_LIMIT tokens, as counted by the shared tokenizer.
 */
package com.intellij.ml.llm.smartChat.endpoints.vcs

import com.intellij.ml.llm.core.tokenizer.Tokenizer
import com.intellij.ml.llm.core.tokenizer.TokenizerAccessPointService

const val DIFF_TOKEN_LIMIT = 3000

suspend fun naiveDiffTruncation(response: String): String {
  var toReturn = response
  val tokenizer = TokenizerAccessPointService.getInstance().getTokenizer()
  if (tokenizer.count(response) > DIFF_TOKEN_LIMIT) {
    // The notice is added after trimming, so the returned text can go over the limit by the
    // notice's own tokens.
    toReturn = "Diff is too big and was truncated\n" + tokenizer.trim(toReturn, DIFF_TOKEN_LIMIT)
  }
  return toReturn
}
