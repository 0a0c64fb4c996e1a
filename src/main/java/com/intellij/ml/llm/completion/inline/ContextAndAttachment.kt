/*
 * Bundles the completion-point snippet, the attachment snippets and a prompt cache identity as one
 * comparable value.
 */
package com.intellij.ml.llm.completion.inline

import com.intellij.ml.llm.completion.inline.requests.CompletionPointSnippet
import com.intellij.ml.llm.completion.inline.requests.Snippet

data class ContextAndAttachment(val context: CompletionPointSnippet, val attachments: List<Snippet>, val identity: PromptCacheIdentity)
