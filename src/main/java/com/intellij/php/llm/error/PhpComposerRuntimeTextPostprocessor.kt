/*
 * Strips Composer log message ID symbols from extracted runtime text and decides whether that
 * stripping applies.
 */
package com.intellij.php.llm.error

import com.intellij.ml.llm.runtimeErrorExplanation.RuntimeTextPostprocessor
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.util.PsiUtilBase
import com.jetbrains.php.composer.actions.log.ComposerLogService
import com.jetbrains.php.composer.actions.log.lang.ComposerLogLanguage

class PhpComposerRuntimeTextPostprocessor : RuntimeTextPostprocessor {
  override fun postprocess(extractedRuntimeText: String): String {
    // Every match of the ID pattern is removed, leaving the message text.
    return extractedRuntimeText.replace(ComposerLogService.MessageId.ID_SYMBOLS_REGEX, "")
  }

  override fun isApplicableFor(project: Project, extractedRuntimeText: String, consoleEditor: Editor?): Boolean {
    // With an editor, only the editor's language decides; without one, the decision is whether the
    // text contains any ID symbols.
    return consoleEditor?.let {
      PsiUtilBase.getLanguageInEditor(it, project) == ComposerLogLanguage
    } ?: ComposerLogService.MessageId.ID_SYMBOLS_REGEX.containsMatchIn(extractedRuntimeText)
  }
}
