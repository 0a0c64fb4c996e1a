/*
 * Builds a chat code description from a chat intention target in a PHP file, wrapping its text as
 * a PHP markdown snippet and adding related code attachments.
 */
package com.intellij.php.llm.context

import com.intellij.ml.llm.core.chat.context.ChatCodeDescription
import com.intellij.ml.llm.core.chat.context.CodeContextProvider
import com.intellij.ml.llm.core.chat.context.traverser.CodeDependencyCollector
import com.intellij.ml.llm.core.chat.context.wrapCodeIntoMarkdownSnippet
import com.intellij.ml.llm.intentions.chat.ChatIntentionTarget
import com.intellij.model.Pointer
import com.intellij.openapi.application.readAction
import com.intellij.openapi.project.Project
import com.jetbrains.php.lang.PhpLanguage

class PhpCodeContextProvider : CodeContextProvider {

  override suspend fun collectCodeContext(project: Project,
                                          pointer: Pointer<out ChatIntentionTarget>): ChatCodeDescription? {
    // The pointer is dereferenced inside a read action; a stale target or a non-PHP file returns
    // null.
    val displayCode = readAction {
      pointer.dereference()
        ?.takeIf { it.file.language is PhpLanguage }
        ?.let { wrapCodeIntoMarkdownSnippet(PhpLanguage.INSTANCE.displayName, it.text) }
    } ?: return null

    // The same snippet is passed twice, and attachments are collected from the pointer outside the
    // read action.
    return ChatCodeDescription(
      displayCode,
      displayCode,
      CodeDependencyCollector.collectRelatedCodeAttachments(pointer)
    )
  }

}
