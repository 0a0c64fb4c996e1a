/*
 * Offers an intention that, when a registry flag is on and the editor holds a writable, non-blank
 * file in a supported language outside a remote dev host, shows a popup of target languages. It
 * wraps every registered language in a per-language intention and keeps those whose own
 * availability check passes. Each one becomes a dumb-aware action that invokes that intention on
 * the same project, editor and file when picked.
 */
package com.intellij.ml.llm.intentions.conversion

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.ide.DataManager
import com.intellij.idea.AppMode
import com.intellij.lang.Language
import com.intellij.lang.LanguageUtil
import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.intentions.conversion.language.PasteConvertLanguageRegistry
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.Iconable
import com.intellij.openapi.util.registry.Registry
import com.intellij.psi.PsiFile

internal class FileConvertIntention : IntentionAction {
  /**
   * Returns false so invoke runs outside a write action, since it only builds and shows a popup.
   */
  override fun startInWriteAction(): Boolean = false

  override fun getFamilyName(): String = LLMBundle.message("intention.category.small.on.file")

  override fun getText() = LLMBundle.message("file.convert.action.text")

  override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean {
    // The && chain short-circuits, so file.text and the language lookup are reached only for a
    // non-null, writable file.
    return Registry.`is`("llm.action.convertFile") &&
           file != null &&
           file.isWritable &&
           file.text.isNotBlank() &&
           editor != null &&
           !AppMode.isRemoteDevHost() &&
           PasteConvertLanguageRegistry.getFileLanguage(file) != null
  }

  override fun invoke(project: Project, editor: Editor?, file: PsiFile?) {
    // The popup needs the editor for its data context and position, so there is nothing to show
    // without one.
    if (editor == null) {
      return
    }

    val group = DefaultActionGroup()
    val allFileConvertLanguageIntentions: List<FileConvertLanguageIntention> = PasteConvertLanguageRegistry.registeredLanguages.map {
      // An unknown language ID or a missing file type leaves icon null, which selects the wrapper
      // without an icon.
      val icon = LanguageUtil.getLanguageFileType(Language.findLanguageByID(it.ideaId))?.icon
      if (icon != null) FileConvertLanguageIntentionWithIcon(it, icon) else FileConvertLanguageIntentionWithoutIcon(it)
    }
    val mappedActions = allFileConvertLanguageIntentions
      .filter { it.isAvailable(project, editor, file) }
      .map { intentionAction ->
        if (intentionAction is Iconable) {
          // Wrappers implementing Iconable pass their icon to the popup entry. The other branch
          // builds a text-only action.
          DumbAwareAction.create(intentionAction.text, intentionAction.getIcon(Iconable.ICON_FLAG_VISIBILITY)) { _ ->
            intentionAction.invoke(project, editor, file)
          }
        }
        else {
          DumbAwareAction.create(intentionAction.text) { _ -> intentionAction.invoke(project, editor, file) }
        }
      }
    group.addAll(mappedActions)

    // Speed search lets the user type to narrow the language list, and the popup is placed
    // relative to the editor.
    JBPopupFactory
      .getInstance()
      .createActionGroupPopup(
        LLMBundle.message("file.convert.action.choose.language"),
        group,
        DataManager.getInstance().getDataContext(editor.component),
        JBPopupFactory.ActionSelectionAid.SPEEDSEARCH,
        false
      )
      .showInBestPositionFor(editor)
  }
}
