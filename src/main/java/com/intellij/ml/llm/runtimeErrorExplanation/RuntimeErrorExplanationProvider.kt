/*
 * Turns console text about a runtime error into a chat request and sends it. run takes the text of
 * the given lines, or the given text instead, and lets a postprocessor chosen for the project and
 * editor clean it. It then wraps the text in a prompt and, in the assistant's coroutine scope,
 * opens the tool window and places the request with send set.
 */
package com.intellij.ml.llm.runtimeErrorExplanation

import com.intellij.ml.llm.core.chat.AIAssistantToolWindowFactory
import com.intellij.ml.llm.core.chat.services.AIAssistantServiceScope
import com.intellij.ml.llm.core.chat.session.ChatCreationContext
import com.intellij.ml.llm.core.chat.session.ChatOrigin
import com.intellij.ml.llm.core.chat.session.ChatSessionStorage
import com.intellij.ml.llm.core.chat.ui.AIAssistantChatInput
import com.intellij.ml.llm.core.models.openai.FormattedString
import com.intellij.ml.llm.intentions.chat.AbstractChatIntention
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import kotlinx.coroutines.launch

/**
 * Starts a chat that explains a runtime error shown in a console: the console lines
 * [consoleLineFrom]..[consoleLineTo] (zero-based), or the given [text].
 */
object RuntimeErrorExplanationProvider {
  fun run(project: Project, consoleLineFrom: Int, consoleLineTo: Int, editor: Editor, text: String? = null) {
    val document = editor.document
    // The range runs from the start of the first line to the end of the last, and it is passed
    // along with the request. It is computed even when text is given, so line numbers outside the
    // document make these calls fail in that case too.
    val range = TextRange(document.getLineStartOffset(consoleLineFrom), document.getLineEndOffset(consoleLineTo))
    val extractedText = text ?: document.getText(range)
    // When no postprocessor applies, the extracted text is used unchanged.
    val runtimeText = RuntimeTextPostprocessorProvider.getRuntimeTextPostprocessor(project, extractedText, editor)
                        ?.postprocess(extractedText) ?: extractedText
    val prompt = buildPrompt(runtimeText)
    val request = AbstractChatIntention.RequestDescription(prompt.displayText.toString(), prompt.text.toString(),
                                                           prompt.attachments, emptyList(), range)
    val context = ChatCreationContext(ChatOrigin.CustomIntention, ChatSessionStorage.SourceAction.ERROR_MESSAGE)
    AIAssistantServiceScope.getScope(project).launch {
      AIAssistantToolWindowFactory.activateToolWindow(project)
      AIAssistantChatInput.getInstance(project).place(request, context, send = true)
    }
  }

  fun buildPrompt(runtimeText: String): RuntimeErrorExplanationPrompt {
    // Trailing whitespace is cut so that the closing fence follows the last line directly; for
    // example, "Error\n\n" becomes "```\nError\n```". The displayed text asks only for an
    // explanation, while the sent text also asks for a fix.
    val error = "```\n${runtimeText.trimEnd()}\n```"
    return RuntimeErrorExplanationPrompt(
      displayText = FormattedString("Explain the following error:\n$error"),
      text = FormattedString("Explain the following error that occurred while running my program, and suggest how to fix it:\n$error"),
      attachments = emptyList()
    )
  }
}
