/*
 * Adds a labelled form row with a language runtime combo that is bound both ways to the given
 * property.
 */
package com.intellij.docker.remote.target.utils

import com.intellij.docker.i18n.DockerBundle
import com.intellij.execution.target.LanguageRuntimeType
import com.intellij.ui.dsl.builder.MutableProperty
import com.intellij.ui.dsl.builder.Panel

fun Panel.addLanguageRow(
  prop: MutableProperty<LanguageRuntimeType<*>?>,
) {
  row(
    DockerBundle.message("DockerTargetConfigurable.language.runtime.label")
  ) {
    val languageCombo = LanguageRuntimeTypeCombo()
    cell(languageCombo).bind(
      { it.getSelectedItem() },
      { combo, selection -> combo.selectedItem = selection },
      prop
    )
    // Preselect the first available language
    if (languageCombo.model.size > 0) {
      // The size check matters because setting index 0 on an empty extension list would fail,
      // since there is no item to select.
      languageCombo.selectedIndex = 0
    }
  }
}
