/*
 * Builds the chat code description for a JavaScript-family selection in a web LLM context. A read
 * action checks the target and wraps its text in a Markdown snippet tagged with the dialect's
 * display name. Related code attachments are then collected from the same pointer outside that
 * read action, and both go into the result.
 */
package com.intellij.ml.llm.javascript.context

import com.intellij.lang.javascript.DialectDetector
import com.intellij.lang.javascript.JavascriptLanguage
import com.intellij.ml.llm.core.chat.context.ChatCodeDescription
import com.intellij.ml.llm.core.chat.context.CodeContextProvider
import com.intellij.ml.llm.core.chat.context.wrapCodeIntoMarkdownSnippet
import com.intellij.ml.llm.core.chat.context.traverser.CodeDependencyCollector
import com.intellij.ml.llm.intentions.chat.ChatIntentionTarget
import com.intellij.ml.llm.javascript.chat.context.isWebLLMContext
import com.intellij.model.Pointer
import com.intellij.openapi.application.readAction
import com.intellij.openapi.project.Project

class JSCodeContextProvider : CodeContextProvider {
  override suspend fun collectCodeContext(project: Project, pointer: Pointer<out ChatIntentionTarget>): ChatCodeDescription? {
    val displayCode = readAction {
      val target = pointer.dereference() ?: return@readAction null
      if (!target.file.isWebLLMContext()) return@readAction null
      // isKindOf also accepts languages derived from JavaScript, so dialects pass this check too.
      if (!DialectDetector.languageOfElement(target.selectedElement).isKindOf(JavascriptLanguage.INSTANCE)) return@readAction null
      wrapCodeIntoMarkdownSnippet(DialectDetector.languageOfElement(target.selectedElement).displayName, target.text)
    } ?: return null

    val list = CodeDependencyCollector.collectRelatedCodeAttachments(pointer)
    // The same snippet fills both text fields of the description.
    return ChatCodeDescription(displayCode, displayCode, list)
  }
}
