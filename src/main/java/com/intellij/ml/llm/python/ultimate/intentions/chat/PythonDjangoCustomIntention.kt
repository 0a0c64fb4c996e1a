/*
 * Offers a chat intention in Django projects that asks the AI chat to suggest custom Django
 * actions. getPrompt builds a fixed text shown to the user and a longer internal instruction that
 * names the model class found from the selected element, when there is one. getChatCreationContext
 * tags the new chat with this intention's source action and the source file.
 */
package com.intellij.ml.llm.python.ultimate.intentions.chat

import com.intellij.ml.llm.core.chat.context.ChatContextItem
import com.intellij.ml.llm.core.chat.session.ChatCreationContext
import com.intellij.ml.llm.core.chat.session.ChatOrigin
import com.intellij.ml.llm.core.chat.session.ChatSessionStorage
import com.intellij.ml.llm.intentions.chat.ChatIntentionTarget
import com.intellij.ml.llm.python.ultimate.PythonUltimateLLMBundle
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.RangeMarker
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

class PythonDjangoCustomIntention : PythonDjangoCreateForModelAbstractChatIntention() {
  override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean {
    file ?: return false
    editor ?: return false
    // No model class is checked here, so the intention is offered anywhere in a Django project
    // that has an open editor and file.
    if (!PyLLMDjangoUtils.isDjangoProject(project)) return false
    return true
  }


  override fun getText(): String {
    return PythonUltimateLLMBundle.message("intentions.django.custom.name")
  }


  override fun getChatCreationContext(
    extraItems: List<ChatContextItem>,
    sourceFile: PsiFile?,
    selectionRange: RangeMarker?,
  ): ChatCreationContext =
    ChatCreationContext(
      ChatOrigin.CustomIntention,
      ChatSessionStorage.SourceAction.PYTHON_DJANGO_CUSTOM_INTENTION,
      sourceFile
    )

  override fun getPrompt(project: Project, intentionTarget: ChatIntentionTarget): Prompt {
    var forTheModelOptionalText = ""

    // A found model adds a phrase ending in a space, so the template reads "intentions for the
    // Django model X - what..."; with none it reads "intentions - what...".
    val modelClass = PyLLMDjangoUtils.findModelClass(intentionTarget.selectedElement)
    if (modelClass != null) {
      forTheModelOptionalText += "for the Django model $modelClass "
    }
    val displayPrompt = "Suggest me custom Django intentions"

    val internalPrompt = """
      You should suggest user intentions $forTheModelOptionalText- what you can do based on context provided by user. 
      For example you can suggest user make views for Django models, make admin for models using django.contrib.admin annotation
      ${PyLLMDjangoUtils.customCommonPrompt}
    """.trimIndent()

    return Prompt(
      displayPrompt,
      internalPrompt
    )
  }
}
