/*
 * Binds the repository combo box of the add-tag dialog to the first element of a shared
 * MutablePair. Apply writes the typed text, or the selected item when the text is null, into
 * first, and validation rejects a blank first.
 */
package com.intellij.docker.view.details.image

import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.ui.components.ComboBoxWithAutoCompletion
import com.intellij.docker.ui.fragmentedDialog.optionBuilders.FragmentedDialogStaticOptionBuilder
import com.intellij.docker.utils.MutablePair
import com.intellij.openapi.ui.ValidationInfo

internal object DockerImageDashboardTabOnAddTagActionResultClosure1x1 :
  (FragmentedDialogStaticOptionBuilder<ComboBoxWithAutoCompletion<String>, MutablePair<String, String>>) -> Unit {
  override fun invoke(
    staticComboBox: FragmentedDialogStaticOptionBuilder<ComboBoxWithAutoCompletion<String>, MutablePair<String, String>>
  ) {
    // When both text and selection are null, first becomes empty, and validation then reports the
    // missing repository.
    staticComboBox.apply = { c, s ->
      s.first = c.text ?: c.selectedItem?.toString().orEmpty()
    }
    staticComboBox.validation = { _, s ->
      if (s.first.isBlank())
        ValidationInfo(DockerBundle.message("PushImageConfigurable.error.repository.required"))
      else
        null
    }
  }
}
