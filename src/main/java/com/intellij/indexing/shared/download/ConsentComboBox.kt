package com.intellij.indexing.shared.download

import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row
import javax.swing.JComboBox

/**
 * A combo box in this row showing the stored decision for the key (after its URL when showUrl), which stores what the
 * user picks.
 */
fun Row.consentComboBox(key: IndexDownloadConsentDecisionKey, project: Project, showUrl: Boolean): Cell<JComboBox<IndexDownloadConsentDecision>> {
  val store = service<SharedIndexDownloadConsentStore>()
  if (showUrl) label(key.url)
  val comboBox = JComboBox(IndexDownloadConsentDecision.values())
  comboBox.selectedItem = store.getDecision(key)
  comboBox.addActionListener {
    store.setDecision(key, comboBox.selectedItem as IndexDownloadConsentDecision)
  }
  return cell(comboBox)
}
