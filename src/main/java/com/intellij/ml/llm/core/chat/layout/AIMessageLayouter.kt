package com.intellij.ml.llm.core.chat.layout

import com.intellij.ml.llm.core.chat.messages.ChatMessage
import com.intellij.ml.llm.core.chat.parts.AbstractMessagePart
import com.intellij.ml.llm.core.chat.parts.CodePart
import com.intellij.ml.llm.core.chat.parts.MessagePart
import com.intellij.ml.llm.core.chat.parts.TextPart
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service

/**
 * Splits a message's text into its pieces: plain text and fenced code blocks, in their order.
 */
@Service(Service.Level.APP)
class AIMessageLayouter {
  fun createLayoutBuilder(message: ChatMessage): Builder = Builder(message)

  /**
   * Lays out a text that arrives in chunks; after each chunk [parts] holds the pieces so far, the
   * same part objects kept while their kind stays.
   */
  class Builder(private val message: ChatMessage) {
    private val text = StringBuilder()
    private val layoutParts = mutableListOf<AbstractMessagePart>()

    var isComplete: Boolean = false
      private set

    val parts: List<MessagePart>
      get() = layoutParts.toList()

    fun appendText(chunk: String) {
      text.append(chunk)
      layout()
    }

    fun complete() {
      isComplete = true
      layout()
    }

    private fun layout() {
      val pieces = split(text.toString())
      pieces.forEachIndexed { index, (isCode, content) ->
        val existing = layoutParts.getOrNull(index)
        val part = if (existing != null && (existing is CodePart) == isCode) existing
        else (if (isCode) CodePart(message) else TextPart(message)).also {
          if (index < layoutParts.size) layoutParts[index] = it else layoutParts.add(it)
        }
        part.setContent(content)
      }
      while (layoutParts.size > pieces.size) layoutParts.removeAt(layoutParts.size - 1)
    }

    /**
     * A code block runs from a line opening with a fence to the next line starting with one (or to
     * the end); blank text between blocks is dropped.
     */
    private fun split(text: String): List<Pair<Boolean, String>> {
      val pieces = mutableListOf<Pair<Boolean, String>>()
      val current = StringBuilder()
      var inCode = false
      fun flush(isCode: Boolean) {
        if (isCode || current.isNotBlank()) pieces.add(isCode to current.toString().trimEnd('\n'))
        current.clear()
      }
      for (line in text.split("\n")) {
        if (!inCode && line.trimStart().startsWith(FENCE)) {
          flush(false)
          inCode = true
          current.append(line).append("\n")
        }
        else if (inCode && line.trimStart().startsWith(FENCE)) {
          current.append(line)
          flush(true)
          inCode = false
        }
        else {
          current.append(line).append("\n")
        }
      }
      flush(inCode)
      return pieces
    }
  }

  companion object {
    private const val FENCE = "```"

    fun getInstance(): AIMessageLayouter = service()
  }
}
