/*
 * Builds chat context for a caret target in a Go module file. The pointer is resolved inside a
 * read action. When the target's file language is VgoLanguage, the target's text becomes both the
 * displayed and the internal markdown snippet. The whole file, trimmed by the tokenizer to
 * ATTACHMENT_TEXT_LIMIT, is added as a visible related-code attachment that points at the file's
 * virtual file.
 */
package com.intellij.ml.llm.go.context

import com.goide.vgo.mod.VgoLanguage
import com.intellij.ml.llm.core.chat.context.ChatAttachment
import com.intellij.ml.llm.core.chat.context.ChatCodeDescription
import com.intellij.ml.llm.core.chat.context.CodeContextProvider
import com.intellij.ml.llm.core.chat.context.RelatedCodeChatAttachmentWithFile
import com.intellij.ml.llm.core.chat.context.wrapCodeIntoMarkdownSnippet
import com.intellij.ml.llm.core.tokenizer.TokenizerAccessPointService
import com.intellij.ml.llm.intentions.chat.ChatIntentionTarget
import com.intellij.model.Pointer
import com.intellij.openapi.application.readAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.impl.LightFilePointer

internal class VgoCodeContextProvider : CodeContextProvider {
  override suspend fun collectCodeContext(project: Project, pointer: Pointer<out ChatIntentionTarget>): ChatCodeDescription? {
    // The tokenizer is obtained outside readAction, and the lambda below uses it to trim the
    // attached file text.
    val tokenizer = TokenizerAccessPointService.getInstance().getTokenizer()
    return readAction {
      // The whole provider returns null if the pointer no longer resolves or its file is not a Go
      // module file.
      val element = pointer.dereference()
                      ?.takeIf { it.file.language is VgoLanguage } ?: return@readAction null
      // The language id, not a file name, serves both as the snippet's fence tag and in the
      // attachment label.
      val fileName = element.file.language.id
      ChatCodeDescription(
        displayCode = wrapCodeIntoMarkdownSnippet(fileName, element.text),
        internalCode = wrapCodeIntoMarkdownSnippet(fileName, element.text),
        attachments = listOf(RelatedCodeChatAttachmentWithFile("`${fileName}` file content:", wrapCodeIntoMarkdownSnippet(fileName, tokenizer.trim(element.file.text, ATTACHMENT_TEXT_LIMIT)),
                                                               ChatAttachment.Kind.Visible, LightFilePointer(element.file.viewProvider.virtualFile))),
      )
    }
  }
}
