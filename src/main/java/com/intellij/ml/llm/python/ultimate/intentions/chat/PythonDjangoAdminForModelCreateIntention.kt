/*
 * Adds an intention that opens an AI chat asking for a Django admin for the model class at the
 * caret. The availability checks and the attached model signatures come from
 * PythonDjangoCreateForModelAbstractChatIntention. This class supplies the title, a chat context
 * tagged with the admin source action, and the prompt text.
 */
package com.intellij.ml.llm.python.ultimate.intentions.chat

import com.intellij.ml.llm.core.chat.context.ChatContextItem
import com.intellij.ml.llm.core.chat.session.ChatCreationContext
import com.intellij.ml.llm.core.chat.session.ChatOrigin
import com.intellij.ml.llm.core.chat.session.ChatSessionStorage
import com.intellij.ml.llm.intentions.chat.ChatIntentionTarget
import com.intellij.ml.llm.python.ultimate.PythonUltimateLLMBundle
import com.intellij.openapi.editor.RangeMarker
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

class PythonDjangoAdminForModelCreateIntention : PythonDjangoCreateForModelAbstractChatIntention() {

  override fun getText() = PythonUltimateLLMBundle.message("intentions.django.admin.for.model.create.name")!!

  override fun getChatCreationContext(extraItems: List<ChatContextItem>,
                                      sourceFile: PsiFile?,
                                      selectionRange: RangeMarker?): ChatCreationContext {
    return ChatCreationContext(ChatOrigin.CustomIntention, ChatSessionStorage.SourceAction.PYTHON_DJANGO_ADMIN_FOR_MODEL_INTENTION, sourceFile)
  }

  override fun getPrompt(project: Project, intentionTarget: ChatIntentionTarget): Prompt {
    val modelClass = PyLLMDjangoUtils.findModelClass(intentionTarget.selectedElement)
    if (modelClass == null) {
      // Without an enclosing Django model class the prompt stays generic, so the chat can still
      // start.
      return Prompt("Create admin for the model")
    }
    else {
      return Prompt("Create admin for the model $modelClass. Use django.contrib.admin annotation.")
    }
  }
}
