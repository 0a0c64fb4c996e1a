/*
 * Chooses which in-place code generation interaction to build for an editor, from a registry
 * option read anew on every access. The mode getter resolves that option, interactionAvailable
 * reports whether any mode is set, and createInteraction maps the mode to one of three interaction
 * classes.
 */
package com.intellij.ml.llm.core.chat.interactions.inplace

import com.intellij.ml.llm.core.chat.session.ChatSession
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry

object AICodeGenerationInteractionFactory {

  private const val REGISTRY_KEY = "llm.action.generateCodeInplace.mode"
  private const val NONE = "none"
  private const val CODE_SNIPPET = "codeSnippet"
  private const val FULL_TEXT_DIFF = "fullTextDiff"
  private const val PATCH_DIFF = "patchDiff"

  // Without a selected mode, internal builds fall back to the full-text diff
  private val mode: String?
    get() =
      Registry.get(REGISTRY_KEY).selectedOption.takeIf { it != NONE }
      ?: ApplicationManager.getApplication()?.takeIf { it.isInternal }?.let { FULL_TEXT_DIFF }

  /**
   * True for any option other than none, even one that createInteraction does not map, which then
   * yields null.
   */
  val interactionAvailable: Boolean get() = mode != null

  fun createInteraction(project: Project, editor: Editor, chat: ChatSession): AIInplaceCodeGenerationInteraction? {
    return mode?.let {
      when (it) {
        FULL_TEXT_DIFF -> AIFullTextDiffCodeGenerationInteraction(project, editor, chat)
        PATCH_DIFF -> AIPatchDiffCodeGenerationInteraction(project, editor, chat)
        CODE_SNIPPET -> AICodeSnippetInlayCodeGenerationInteraction(project, editor, chat)
        else -> null
      }
    }
  }
}
