package com.intellij.ml.llm.core.chat.parts

import com.intellij.lang.Language
import com.intellij.ml.llm.core.chat.messages.ChatMessage
import com.intellij.ml.llm.core.chat.ui.AIAssistantUIUtil

class CodePart(message: ChatMessage) : AbstractMessagePart(message) {
  override val type: MessagePart.Type
    get() = MessagePart.Type.CodeEditor

  var code: Code = Code(Language.ANY, "", false)
    private set

  override fun onContentChanged(content: String) {
    code = parse(content)
  }

  private fun parse(content: String): Code {
    // Takes the first fenced code block and the language id written after its opening fence
    val lines = content.split("\n")
    // Backticks are matched loosely here; the startsWith check below is what requires a real
    // three-backtick fence, so a line with one or two backticks never opens a block.
    val codePattern = Regex("```*((\\w|#|\\+)*)")

    var codeStarted = false
    var codeClosed = false
    var languageId: String? = null
    val codeBuilder = StringBuilder()

    for (line in lines) {
      if (!codeStarted) {
        val result = codePattern.find(line.trimStart())
        if (result != null && result.value.startsWith("```")) {
          languageId = result.value.dropWhile { it == '`' }
          codeStarted = true
        }
      }
      else {
        // A fence closes the block, indented like the opening one or not; lines after the close
        // are ignored.
        if (line.trimStart().startsWith("```")) {
          codeClosed = true
          break
        }

        codeBuilder.append(line).append("\n")
      }
    }

    // Strips only leading and trailing newlines, keeping indentation; an unclosed block still
    // yields its text with isComplete false.
    val trimmedCode = codeBuilder.toString().trim { it == '\n' }
    // languageId is null when no fence was found, so content without an opening fence throws here.
    val language = AIAssistantUIUtil.findLanguage(languageId!!)

    return Code(language, trimmedCode, codeClosed)
  }

  class Code(val language: Language, text: String, val isComplete: Boolean) {
    val text: String = text
  }
}
