/*
 * Contract for Markdown: isSupported selects items, toMarkdown renders them.
 */
package com.intellij.ml.llm.core.models.openai

interface MarkdownLogger<T : Any> {

  fun toMarkdown(item: T): String
  fun isSupported(item: Any): Boolean
}
