/*
 * Builds the fixed smart chat prompt: a short display text plus an internal instruction to suggest
 * Django actions and to use the user-supplied functions, followed by the shared common prompt,
 * with trimIndent stripping the template's indentation.
 */
package com.intellij.ml.llm.python.ultimate.intentions.chat

import com.intellij.ml.llm.intentions.chat.AbstractChatIntention

internal object PythonDjangoModelsSmartChatPromptBuilder {
  fun build(): AbstractChatIntention.Prompt {
    val internalPrompt = """
     You should suggest user intentions - what you can do using openai functions provided by user. 
     For example you can suggest user make views for Django models, make admin for models using django.contrib.admin annotation
     In the next user requests use provided functions.
     ${PyLLMDjangoUtils.customCommonPrompt}
    """.trimIndent()
    return AbstractChatIntention.Prompt(
      "Suggest me Django smart chat intentions",
      internalPrompt
    )
  }
}
