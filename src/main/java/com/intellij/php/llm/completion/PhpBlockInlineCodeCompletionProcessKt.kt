/*
 * Holds helpers shared by the PHP completion processes: a logger, the token budget and a function
 * that trims attachments to fit that budget.
 */
@file:JvmName("PhpBlockInlineCodeCompletionProcessKt")

package com.intellij.php.llm.completion

import com.intellij.ml.llm.completion.inline.ContextAndAttachment
import com.intellij.ml.llm.completion.inline.requests.Snippet
import com.intellij.ml.llm.core.tokenizer.Tokenizer
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.registry.Registry

internal val logger = Logger.getInstance(PhpInlineCompletionLanguageSupport::class.java)

/**
 * Read from the registry on every access, so a changed value applies to the next request.
 */
internal val MAX_TOKENS: Int
  get() = Registry.intValue("llm.chat.context.code.items.token.limit")

/**
 * Keeps attachments in order while they fit and stops at the first that does not, so later,
 * smaller ones are dropped too. The main context is always kept; only the attachments are trimmed.
 * Example: with a limit of 100 and a context of 60, an attachment of 30 is kept (90), and a
 * following 15 is dropped (105 ≥ 100).
 */
internal fun ContextAndAttachment.limit(tokenizer: Tokenizer, limit: Int): ContextAndAttachment {
  val attachments = mutableListOf<Snippet>()
  var totalTokens = tokenizer.count("```${context.language}\n${context.prefix.toString() + context.placeholder}\n${context.suffix}\n```")
  for (attachment in this.attachments) {
    val tokens = tokenizer.count("```${attachment.language}\n${attachment.code}\n```")
    if (totalTokens + tokens >= limit) {
      logger.warn("Some attachments have been filtered out due to token limit")
      break
    }
    attachments += attachment
    totalTokens += tokens
  }
  return this.copy(attachments = attachments)
}
