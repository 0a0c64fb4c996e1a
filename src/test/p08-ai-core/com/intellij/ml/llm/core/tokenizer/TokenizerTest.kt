/*
 * Checks token budgeting with a stub encoder. The cases are: cutting text to whole lines, trimming
 * a formatted string with an injected entry, keeping attachments or strings in order until one
 * overflows, and the hard token limit for each model profile.
 */
package com.intellij.ml.llm.core.tokenizer

import ai.grazie.nlp.encoder.TiktokenEncoder
import com.intellij.ml.llm.core.chat.context.ChatAttachment
import com.intellij.ml.llm.core.models.openai.FormattedString
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class TokenizerTest {
  // One token a word: enough to check the budgets without the vocabulary.
  private val tokenizer = Tokenizer(object : TiktokenEncoder {
    // Splitting on single spaces and dropping empty pieces means indentation costs nothing; the
    // IDs are word hashes, and only their count matters.
    override fun encodeAsIds(text: String): List<Int> = text.split(' ').filter { it.isNotEmpty() }.map { it.hashCode() }
  })

  @Test
  fun `text is cut to whole lines within the budget`() {
    val text = "fun a() {\n  return 1\n}"
    // count is checked on a space-separated version of the text, where each of the six words is
    // one token.
    assertEquals(6, tokenizer.count("fun a() { return 1 }"))
    // "fun a() {" costs 3 + 1 for its newline, "  return 1" 2 + 1
    assertEquals("fun a() {\n", tokenizer.trim(text, 5))
    // The first two lines cost 4 + 3 = 7, exactly the budget, so a budget that is met exactly
    // still keeps the line.
    assertEquals("fun a() {\n  return 1\n", tokenizer.trim(text, 7))
    // The whole text costs 7 + 1 for "}", which has no line break after it, so a budget of 9 keeps
    // all of it.
    assertEquals(text, tokenizer.trim(text, 9))
    // The first line alone needs 4, so a budget of 3 keeps nothing rather than part of a line.
    assertEquals("", tokenizer.trim(text, 3))
  }

  @Test
  fun `an injected entry counts toward the budget of the text after it`() {
    // the entry costs 3 + 1, so of the text after it only the line break fits in 5
    val formatted = FormattedString("{0}\nmore words").injectItems(FormattedString.indexPlaceholder, listOf("one two three"))
    // "more words" would cost 2 more tokens than the budget leaves, so it is dropped.
    assertEquals("one two three", formatted.trim(tokenizer, 5).toString())
  }

  @Test
  fun `attachments are kept in order until the first that does not fit, hidden ones skipped`() {
    val small = ChatAttachment("a", "one two", ChatAttachment.Kind.Visible)
    val hidden = ChatAttachment("h", "many many many many words", ChatAttachment.Kind.Hidden)
    val large = ChatAttachment("b", "one two three four", ChatAttachment.Kind.Visible)
    val last = ChatAttachment("c", "x", ChatAttachment.Kind.Visible)
    // With 6 tokens, large does not fit, and last is dropped too because it comes after the first
    // item that did not fit; hidden is passed over without ending the walk.
    assertEquals(listOf(small), tokenizer.trim(listOf(small, hidden, large, last), 6))
    // With 10 tokens, every visible attachment fits, while hidden is still left out.
    assertEquals(listOf(small, large, last), tokenizer.trim(listOf(small, hidden, large, last), 10))
    // Plain strings follow the same rule: "three four five" overflows the budget of 4, so "six"
    // after it is never tried.
    assertEquals(listOf("one two"), tokenizer.trim(listOf("one two", "three four five", "six"), 4))
  }

  @Test
  fun `an unknown model has no token limit`() {
    assertEquals(8000, TokenQuota.getHardTokenLimit(ai.grazie.model.llm.profile.OpenAIProfileIDs.Chat.GPT4))
    // An unknown profile ID throws IllegalArgumentException instead of returning a default limit.
    assertThrows<IllegalArgumentException> {
      TokenQuota.getHardTokenLimit(ai.grazie.model.llm.profile.LLMProfileID("unknown-model"))
    }
  }
}
