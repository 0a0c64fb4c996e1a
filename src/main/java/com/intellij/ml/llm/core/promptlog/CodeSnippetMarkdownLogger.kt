/*
 * Renders CodeSnippet items as Markdown, with source links relative to dir. AUTO snippets use
 * toMarkdown, which keeps fences already in the code. Every other mode uses
 * toMarkdownWithFormatting, which adds the language tag.
 */
package com.intellij.ml.llm.core.promptlog

import com.intellij.ml.llm.core.models.openai.MarkdownLogger
import java.nio.file.Path

class CodeSnippetMarkdownLogger(val dir: Path) : MarkdownLogger<CodeSnippet> {
  override fun isSupported(item: Any): Boolean {
    return item is CodeSnippet
  }

  override fun toMarkdown(item: CodeSnippet): String {
    return if(item.formatting == CodeSnippetFormatting.AUTO) {
      CodeSnippet.toMarkdown(item.code, dir, item.path)
    } else {
      CodeSnippet.toMarkdownWithFormatting(item.code, dir, item.path, item.language)
    }
  }
}
