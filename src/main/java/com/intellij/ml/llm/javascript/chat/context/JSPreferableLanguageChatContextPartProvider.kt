/*
 * Adds one chat context item that tells the model which language to prefer for web code, but only
 * when the chat context is web-related. The choice is TypeScript when the source file is
 * TypeScript and JavaScript otherwise.
 */
package com.intellij.ml.llm.javascript.chat.context

import com.intellij.lang.javascript.DialectDetector
import com.intellij.ml.llm.core.chat.context.ChatContextItem
import com.intellij.ml.llm.core.chat.context.DumbAwareChatContextProvider
import com.intellij.ml.llm.core.chat.session.ChatCreationContext
import com.intellij.openapi.application.readAction
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project

class JSPreferableLanguageChatContextPartProvider : DumbAwareChatContextProvider {

  /**
   * isApplicable cannot suspend, so it blocks cancellably to take the read action that the web
   * check needs.
   */
  override fun isApplicable(project: Project, creationContext: ChatCreationContext): Boolean =
    runBlockingCancellable { readAction { creationContext.isWebChatCreationContextSupported() } }

  override suspend fun collect(project: Project, creationContext: ChatCreationContext): List<ChatContextItem> {
    // For example, a TypeScript source file yields "Prefer TypeScript language…", while a plain
    // .js file or no file yields "Prefer JavaScript language…".
    val language = if (preferTypeScript(creationContext)) "TypeScript" else "JavaScript"
    // The item id must match the key that JSChatContextItemIdentityProvider maps back to this
    // class.
    val qualifiedName = JSPreferableLanguageChatContextPartProvider::class.qualifiedName!!
    return listOf(
      ChatContextItem(qualifiedName, "Prefer $language language if the used language and toolset are not defined below or in the user messages")
    )
  }

  /**
   * Reads the PSI under a read action; a null source file gives false, so JavaScript is chosen.
   */
  private suspend fun preferTypeScript(creationContext: ChatCreationContext): Boolean {
    return readAction {
      val file = creationContext.sourceFile
      file != null && DialectDetector.isTypeScript(file)
    }
  }
}
