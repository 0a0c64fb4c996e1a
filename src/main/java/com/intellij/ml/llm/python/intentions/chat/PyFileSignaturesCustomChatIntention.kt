/*
 * Offers an internal-only chat intention that asks the assistant to suggest a few things to do
 * with the current Python file. When invoked, it supplies a short visible prompt paired with a
 * longer instruction prompt and tags the chat with this intention's source action. It also
 * attaches the file's class signatures, top-level attribute signatures and top-level function
 * signatures as related code.
 */
package com.intellij.ml.llm.python.intentions.chat

import com.intellij.ml.llm.core.chat.context.ChatAttachment
import com.intellij.ml.llm.core.chat.context.ChatCodeDescription
import com.intellij.ml.llm.core.chat.context.ChatContextItem
import com.intellij.ml.llm.core.chat.context.RelatedCodeChatAttachment
import com.intellij.ml.llm.core.chat.session.ChatCreationContext
import com.intellij.ml.llm.core.chat.session.ChatOrigin
import com.intellij.ml.llm.core.chat.session.ChatSessionStorage
import com.intellij.ml.llm.intentions.chat.AbstractChatIntention
import com.intellij.ml.llm.intentions.chat.ChatIntentionTarget
import com.intellij.ml.llm.python.PythonLLMBundle
import com.intellij.ml.llm.python.context.PythonContextUtils
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.RangeMarker
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.jetbrains.python.psi.PyFile

class PyFileSignaturesCustomChatIntention : AbstractChatIntention() {
  override fun getFamilyName(): String {
    return PythonLLMBundle.message("intentions.file.signatures.custom.name")
  }

  override fun getText(): String {
    return PythonLLMBundle.message("intentions.file.signatures.custom.name")
  }

  override fun getChatCreationContext(
    extraItems: List<ChatContextItem>,
    sourceFile: PsiFile?,
    selectionRange: RangeMarker?
  ): ChatCreationContext {
    // Extra items and the selection range are ignored, so the chat is tied only to the source file
    // and this intention's origin.
    return ChatCreationContext(ChatOrigin.CustomIntention, ChatSessionStorage.SourceAction.PYTHON_FILE_SIGNATURES_CUSTOM_INTENTION, sourceFile)
  }

  override fun getPrompt(project: Project, intentionTarget: ChatIntentionTarget): Prompt {
    // The user sees only displayPrompt, while internalPrompt carries the instructions that limit
    // the answer to a short list of two or three suggestions.
    val displayPrompt = "Suggest me what to do on the current file"
    val internalPrompt = """
 You should suggest user intentions what you can do based on context provided by user.
 For example you can suggest user make some refactorings in the current file, get method explanation etc.
 You can suggest 2-3 best things to do include 2 above. Make it as a list.
 Give VERY SHORT answer (about 300 symbols just list of intentions without descriptions as an example) like "for example you can..."
 """.trimIndent()

    return Prompt(displayPrompt, internalPrompt)
  }

  override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean {
    // The intention is hidden unless the internal registry flag is on, and it needs both a file
    // and an open editor; the file's language isn't checked here.
    if (!Registry.`is`("llm.is.internal")) return false
    if (file == null) return false
    if (editor == null) return false
    return true
  }

  override fun getAttachments(codeContext: ChatCodeDescription?, elementToExplain: PsiElement?): List<ChatAttachment> {
    // Elements outside a Python file give no attachments.
    val file = elementToExplain?.containingFile as? PyFile ?: return emptyList()
    val signatures = PythonContextUtils.getFileSignatures(file)
    // The code creates one attachment per class, named after the class, followed by one attachment
    // each for top-level attributes and top-level functions, with one signature per line. The last
    // two are added even when empty, so a file with two classes gives four attachments.
    return signatures.classes.map { (clazz, s) ->
      RelatedCodeChatAttachment(
        name = "Class ${clazz.name}",
        source = s
      )
    } + RelatedCodeChatAttachment(
      name = "Top level attributes",
      source = signatures.attributes.joinToString("\n") { it.second }
    ) + RelatedCodeChatAttachment(
      name = "Top level functions",
      source = signatures.functions.joinToString("\n") { it.second }
    )
  }
}
