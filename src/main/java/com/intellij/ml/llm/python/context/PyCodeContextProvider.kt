/*
 * Turns a chat intention target into a Python code description for the chat. Under read access it
 * resolves the pointer, keeps it only when the file's view provider includes a Python-kind
 * language, and wraps the context around the first Python selected element in a markdown snippet.
 * Related-code attachments are then gathered outside that read action from the same pointer.
 */
package com.intellij.ml.llm.python.context

import com.intellij.ml.llm.core.chat.context.ChatCodeDescription
import com.intellij.ml.llm.core.chat.context.CodeContextProvider
import com.intellij.ml.llm.core.chat.context.traverser.CodeDependencyCollector
import com.intellij.ml.llm.core.chat.context.wrapCodeIntoMarkdownSnippet
import com.intellij.ml.llm.intentions.chat.ChatIntentionTarget
import com.intellij.model.Pointer
import com.intellij.openapi.application.readAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.jetbrains.python.PythonLanguage

class PyCodeContextProvider : CodeContextProvider {
  override suspend fun collectCodeContext(project: Project,
                                          pointer: Pointer<out ChatIntentionTarget>): ChatCodeDescription? {
    // PSI is read here, so the snippet is built under read access; the block yields the snippet
    // text or null.
    val wholeTextFromRangeOfSelectedElementsNoText = readAction {
      val intentionTarget = pointer.dereference()?.takeIf {
        it.file.viewProvider.languages.any {
          it.isKindOf(PythonLanguage.INSTANCE)
        }
      }

      if (intentionTarget != null) {
        val wholeFileText = intentionTarget.text
        // Selected elements can mix languages; only the first Python-kind one is used, and with
        // none the block returns null.
        val psiElement = intentionTarget.selectedElements.firstOrNull {
          it.language.isKindOf(PythonLanguage.INSTANCE)
        } ?: run {
          LOG.warn("No selected element in elements: ${intentionTarget.selectedElements}")
          return@readAction null
        }
        val questionContext = PythonContextUtils.getContextForElement(psiElement, wholeFileText)
        wrapCodeIntoMarkdownSnippet(intentionTarget.file.language.displayName, questionContext.context)
      }
      else {
        val psi = pointer.dereference()
        val target = pointer.dereference()

        LOG.warn("No intention target for PSI element: $psi in file: ${target?.file}")
        null
      }
    } ?: run {
      // Every null from the block lands here, so misses already logged inside the block are warned
      // about twice.
      LOG.warn("No intention target for pointer: $pointer")
      return null
    }

    val attachments = CodeDependencyCollector.collectRelatedCodeAttachments(pointer)

    return ChatCodeDescription(
      displayCode = wholeTextFromRangeOfSelectedElementsNoText,
      internalCode = wholeTextFromRangeOfSelectedElementsNoText,
      attachments = attachments
    )
  }

  companion object {
    private val LOG: Logger = Logger.getInstance(PyCodeContextProvider::class.toString())
  }
}
