/*
 * Fallback caret code provider, registered as a project service, that builds a text prompt from
 * the target behind an intention pointer. Under a read action it combines the selected text, if
 * there is any, with the enclosing element found by calculateFrontendElementToExplain.
 */
package com.intellij.ml.llm.smartChat.endpoints

import com.intellij.ml.llm.intentions.calculateFrontendElementToExplain
import com.intellij.ml.llm.intentions.chat.ChatIntentionTarget
import com.intellij.model.Pointer
import com.intellij.openapi.application.readAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.components.Service

@Service
class DefaultCaretCodeProvider : CaretCodeProvider {

  override fun isApplicable(project: Project): Boolean {
    return true
  }

  override suspend fun getFrontendElement(
    project: Project,
    pointer: Pointer<out ChatIntentionTarget>
  ): String? {
    return readAction {
      // If the pointed-to target no longer resolves, the result is null.
      val target = pointer.dereference() ?: return@readAction null

      val file = target.file
      val selectedRange = target.textRange
      var selectedCode = ""

      // An empty selection adds no selected-code section, which leaves that line of the template
      // blank.
      if (!selectedRange.isEmpty()) {
        selectedCode +=
          ("Selected code:\n          " + file.viewProvider.document!!.getText(selectedRange) + "\n        ").trimIndent()
      }

      val frontendElement = calculateFrontendElementToExplain(project, file, selectedRange)
      """
        $selectedCode
        Containing code:
        ${frontendElement?.text}
      """.trimIndent()
    }
  }

  companion object {
    fun getInstance(project: Project): DefaultCaretCodeProvider {
      // Throws instead of returning null when the service is not registered for the project.
      return project.getService(DefaultCaretCodeProvider::class.java)
        ?: throw IllegalStateException("Cannot find service ${DefaultCaretCodeProvider::class.java.name} in $project (classloader=${DefaultCaretCodeProvider::class.java.classLoader})")
    }
  }
}
