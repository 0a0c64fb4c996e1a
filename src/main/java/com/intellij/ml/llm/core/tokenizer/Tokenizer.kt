/*
 * Wraps a tiktoken encoder to count tokens and to cut text, code snippets and attachment lists
 * down to a token budget. Each trim keeps a prefix of its input and stops at the first item that
 * would overflow, rather than skipping it and trying later ones.
 */
package com.intellij.ml.llm.core.tokenizer

import ai.grazie.nlp.encoder.TiktokenEncoder
import com.intellij.ml.llm.core.chat.context.ChatAttachment
import com.intellij.ml.llm.core.chat.context.traverser.ChatAttachmentWithSourcePosition
import com.intellij.ml.llm.core.promptlog.CodeSnippet
import kotlin.math.min

class Tokenizer(private val encoder: TiktokenEncoder) {
  private fun encodeAsIds(text: String): List<Int> {
    return encoder.encodeAsIds(text)
  }

  fun count(text: String): Int {
    return encodeAsIds(text).size
  }

  /**
   * Keeps whole lines only, charging each its token count plus one for the newline. With limit 5
   * and lines costing 2 and 3 tokens, the first costs 3, the second 4, so only the first line and
   * its newline are kept.
   */
  fun trim(text: String, limit: Int): String {
    var sum = 0
    var offset = 0
    for (line in text.split("\n")) {
      val tokens = count(line) + 1
      if (sum + tokens > limit) break
      offset += line.length + 1
      sum += tokens
    }

    // offset also counts a newline after the last line, which the text may lack, so it is clamped
    // to the text length.
    return text.substring(0, min(text.length, offset))
  }

  fun trim(snippet: CodeSnippet, limit: Int): CodeSnippet {
    return CodeSnippet(trim(snippet.code, limit), snippet.path, snippet.language, formatting = snippet.formatting)
  }

  /**
   * Sums name and text tokens of visible attachments only.
   */
  fun size(attachments: Collection<ChatAttachmentWithSourcePosition>): Int {
    return attachments
      .map { it.chatAttachment }
      .filter { it.kind == ChatAttachment.Kind.Visible }
      .sumOf { count(it.name) + count(it.text) }
  }

  fun trim(attachments: Collection<ChatAttachment>, limit: Int): List<ChatAttachment> {
    var sum = 0
    val result = arrayListOf<ChatAttachment>()
    for (attachment in attachments) {
      // Hidden attachments are left out of the result and cost nothing against the limit.
      if (attachment.kind == ChatAttachment.Kind.Hidden) continue
      val tokens = count(attachment.name) + count(attachment.text)
      if (sum + tokens > limit) break
      result.add(attachment)
      sum += tokens
    }
    return result
  }

  /**
   * If the first string alone exceeds the limit, the result is empty.
   */
  fun trim(attachments: Iterable<String>, limit: Int): List<String> {
    var sum = 0
    val result = arrayListOf<String>()
    for (attachment in attachments) {
      val tokens = count(attachment)
      if (sum + tokens > limit) break
      result.add(attachment)
      sum += tokens
    }
    return result
  }
}
