/*
 * Offers a Django intention that asks the chat to create a serializer for a model.
 * getChatCreationContext tags the chat with the serializer source action and the source file, and
 * getPrompt names the model class found from the selected element.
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

class PythonDjangoSerializerForModelCreateIntention : PythonDjangoCreateForModelAbstractChatIntention() {
  override fun getText(): String {
    return PythonUltimateLLMBundle.message("intentions.django.serializer.for.model.create.name")
  }

  override fun getChatCreationContext(
    extraItems: List<ChatContextItem>,
    sourceFile: PsiFile?,
    selectionRange: RangeMarker?,
  ): ChatCreationContext =
    ChatCreationContext(
      ChatOrigin.CustomIntention,
      ChatSessionStorage.SourceAction.PYTHON_DJANGO_SERIALIZER_FOR_MODEL_INTENTION,
      sourceFile,
    )

  override fun getPrompt(project: Project, intentionTarget: ChatIntentionTarget): Prompt {
    val modelClass = PyLLMDjangoUtils.findModelClass(intentionTarget.selectedElement)

    // Prompt is given a single text here. With no model found the request stays generic; otherwise
    // it uses the found value's string form, for example "Create serializer for the model X."
    return if (modelClass == null) {
      Prompt("Create serializer for the model")
    }
    else {
      Prompt("Create serializer for the model $modelClass.")
    }
  }
}
