/*
 * Pairs text with a ContentsType and renders it as one string whose label tells whether the text
 * is complete, truncated, summarized or both.
 */
package com.intellij.ml.llm.smartChat.psiSummarization

import com.intellij.ml.llm.smartChat.endpoints.ContentsType

data class AIAssistantReadContents(
  val contents: String,
  val contentsType: ContentsType,
) {
  companion object {
    private const val PREFIX_WHEN_FULL: String = "contents:\n\n"
    private const val PREFIX_WHEN_SUMMARIZED: String = "summarized contents:\n\n"
    private const val PREFIX_WHEN_TRUNCATED: String = "truncated contents:\n\n"
    private const val PREFIX_WHEN_TRUNCATED_AND_SUMMARIZED: String = "summarized and truncated contents:\n\n"
  }

  fun toResponseContent(): String {
    // With no else branch, adding a ContentsType case stops compilation here until it gets a
    // prefix; for example, TRUNCATED with "abc" yields "truncated contents:", a blank line, then
    // "abc".
    val prefix = when (contentsType) {
      ContentsType.FULL -> PREFIX_WHEN_FULL
      ContentsType.TRUNCATED -> PREFIX_WHEN_TRUNCATED
      ContentsType.SUMMARIZED -> PREFIX_WHEN_SUMMARIZED
      ContentsType.TRUNCATED_AND_SUMMARIZED -> PREFIX_WHEN_TRUNCATED_AND_SUMMARIZED
    }
    return prefix + this.contents
  }
}
