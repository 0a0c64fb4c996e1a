/*
 * Copies the whole text of the editor in the action's data context to the clipboard. When that
 * context also holds a chat message and the current chat session, it logs a code-copied usage
 * event.
 */
package com.intellij.ml.llm.core.chat.actions.codeSnippet

import com.intellij.ml.llm.core.chat.messages.ChatMessage
import com.intellij.ml.llm.core.chat.session.ChatSession
import com.intellij.ml.llm.core.statistics.fus.AIAssistantChatEventLogger
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.ide.CopyPasteManager
import com.intellij.openapi.project.DumbAwareAction

internal class AIAssistantCopyToClipboardAction : DumbAwareAction() {

    override fun actionPerformed(e: AnActionEvent) {
        // Returns early when no editor is in context, so neither the copy nor the event happens.
        val editor = e.getData(PlatformDataKeys.EDITOR) ?: return
        val textToCopy = editor.document?.text ?: return
        CopyPasteManager.copyTextToClipboard(textToCopy)

        // Logging info to FUS
        e.dataContext.getData(ChatMessage.key)?.let { message ->
            e.dataContext.getData(ChatSession.currentSession)?.let { chatSession ->
                AIAssistantChatEventLogger.logCodeCopiedEvent(e.project, chatSession, message)
            }
        }
    }
}
