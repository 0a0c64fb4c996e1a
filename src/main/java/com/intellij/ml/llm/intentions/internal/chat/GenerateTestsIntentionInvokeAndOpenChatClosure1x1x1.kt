/*
 * Runs as the coroutine block for the chat path of test generation. It activates the assistant
 * tool window first. From the activation callback it launches a new coroutine in the AI assistant
 * scope. That coroutine creates a chat session for the containing file, focuses it and sends the
 * prepared message.
 */
package com.intellij.ml.llm.intentions.internal.chat

import com.intellij.ml.llm.core.chat.session.ChatSessionHost
import com.intellij.ml.llm.core.chat.session.FocusedChatSessionHost
import com.intellij.ml.llm.core.chat.session.SimpleChat
import com.intellij.ml.llm.core.models.openai.FormattedString
import com.intellij.openapi.application.EDT
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindow
import com.intellij.psi.PsiFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class GenerateTestsIntentionInvokeAndOpenChatClosure1x1x1(private val toolWindow: ToolWindow,
                                                                   private val aiAssistantScope: CoroutineScope,
                                                                   private val project: Project,
                                                                   private val intention: GenerateTestsIntention,
                                                                   private val containingFile: PsiFile,
                                                                   private val message: FormattedString) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The work waits until the tool window has been activated, so the chat is created only
        // once the window is being shown.
        toolWindow.activate {
            // The coroutine is launched in aiAssistantScope, not in the scope passed to invoke, so
            // its lifetime follows the assistant scope.
            aiAssistantScope.launch {
                val host = project.service<ChatSessionHost>()
                // The creation context from the intention links the new session to containingFile.
                val chat = host.createChatSession(intention.getChatCreationContext(containingFile))
                // The new chat is focused on the EDT before the message is sent
                withContext(Dispatchers.EDT) {
                    project.service<FocusedChatSessionHost>().focusChatSession(chat)
                }
                chat.send(project, message, SimpleChat)
            }
        }
    }
}
