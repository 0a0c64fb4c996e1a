/*
 * Offers a Django intention that opens a smart chat seeded with a fixed prompt asking the model to
 * suggest actions using the functions it is given. The prompt is built once, when the intention is
 * constructed, and handed to AbstractChatIntention. isAvailable limits the intention to Django
 * projects with an editor and a file. createChatAndSendMessage creates the session from the
 * context that getChatCreationContext returns, brings it into focus and then sends the request in
 * SmartChat mode.
 */
package com.intellij.ml.llm.python.ultimate.intentions.chat

import com.intellij.ml.llm.core.chat.context.ChatContextItem
import com.intellij.ml.llm.core.chat.session.ChatCreationContext
import com.intellij.ml.llm.core.chat.session.ChatCreationContextWithSelection
import com.intellij.ml.llm.core.chat.session.ChatOrigin
import com.intellij.ml.llm.core.chat.session.ChatSessionHost
import com.intellij.ml.llm.core.chat.session.ChatSessionStorage
import com.intellij.ml.llm.core.chat.session.FocusedChatSessionHost
import com.intellij.ml.llm.core.chat.session.SmartChat
import com.intellij.ml.llm.intentions.chat.AbstractChatIntention
import com.intellij.ml.llm.python.ultimate.PythonUltimateLLMBundle
import com.intellij.openapi.application.EDT
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.RangeMarker
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PythonDjangoModelsSmartChatIntention : AbstractChatIntention(PythonDjangoModelsSmartChatPromptBuilder.build()) {

  override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean {
    file ?: return false
    editor ?: return false
    if (!PyLLMDjangoUtils.isDjangoProject(project)) return false
    return true
  }

  override fun getText(): String {
    return PythonUltimateLLMBundle.message("intentions.django.smart.chat.custom.name")
  }

  override fun getFamilyName(): String {
    return PythonUltimateLLMBundle.message("intentions.django.family.name")
  }

  /**
   * Unlike a plain ChatCreationContext, this one carries the selection range into the chat;
   * extraItems are not used.
   */
  override fun getChatCreationContext(
    extraItems: List<ChatContextItem>,
    sourceFile: PsiFile?,
    selectionRange: RangeMarker?,
  ): ChatCreationContext =
    ChatCreationContextWithSelection(
      ChatOrigin.CustomIntention,
      ChatSessionStorage.SourceAction.PYTHON_DJANGO_CUSTOM_SMART_CHAT_INTENTION,
      sourceFile,
      selectionRange = selectionRange
    )

  override suspend fun createChatAndSendMessage(project: Project, message: RequestDescription, context: ChatCreationContext) {
    val chat = project.service<ChatSessionHost>().createChatSession(context)
    // Focusing runs on the EDT dispatcher; the send then continues in the caller's coroutine
    // context, after the chat is already focused.
    withContext(Dispatchers.EDT) {
      project.service<FocusedChatSessionHost>().focusChatSession(chat)
    }
    chat.send(project, message.displayText, message.internalText, message.attachments, SmartChat)

  }
}
