/*
 * Supplies the project-kind section of the shared-index settings panel. loadSettings collects
 * consent decision keys from the project's resolved settings, or, for the default project, from
 * every decision stored under the project kind. It then sorts them by URL. Both buildSettingsPanel
 * and decisionKeys call it, so the combo box rows and the reported keys come out in the same
 * order.
 */
package com.intellij.indexing.shared.ultimate.project

import com.intellij.indexing.shared.download.IndexDownloadConsentDecisionKey
import com.intellij.indexing.shared.download.SharedIndexConfigurableMode
import com.intellij.indexing.shared.download.SharedIndexDownloadConsentStore
import com.intellij.indexing.shared.download.SharedIndexSuggesterConfigurable
import com.intellij.indexing.shared.download.consentComboBox
import com.intellij.indexing.shared.message.SharedIndexesBundle
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.service
import com.intellij.openapi.help.HelpManager
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.Panel

class ProjectSharedIndexSuggesterConfigurable : SharedIndexSuggesterConfigurable {

  /**
   * The default project has no resolved settings of its own, so stored decisions stand in for
   * them. Lowercasing only affects the order: a URL starting with "Alpha" sorts before one
   * starting with "beta".
   */
  private fun loadSettings(project: Project): List<IndexDownloadConsentDecisionKey> {
    val settings = if (!project.isDefault) {
      resolvedProjectSettings(project).map { IndexDownloadConsentDecisionKey(ProjectSharedIndexes.KIND, it.url) }
    } else {
      service<SharedIndexDownloadConsentStore>().loadAllDecisions(ProjectSharedIndexes.KIND)
    }
    return settings.sortedBy { it.url.lowercase() }
  }

  override val mode: SharedIndexConfigurableMode
    get() = SharedIndexConfigurableMode.CustomBuilt

  override fun isAvailableFor(project: Project): Boolean = true

  override fun buildSettingsPanel(parentDisposable: Disposable, project: Project, builder: Panel) {
    val settings = loadSettings(project)
    builder.group(SharedIndexesBundle.message("configuration.section.project.titledRow")) {
      // With no keys, the group shows only a single text row linking to help, and no combo boxes.
      if (settings.isNotEmpty()) {
        row {
          val text = if (!project.isDefault) {
            SharedIndexesBundle.message("configuration.text.project.about.comment")
          } else {
            SharedIndexesBundle.message("configuration.text.default.project.about.comment")
          }
          text(text)
        }
        // One labelled row per decision key, so duplicate URLs would each get their own row.
        for (setting in settings) {
          row(SharedIndexesBundle.message("configuration.section.project")) {
            consentComboBox(setting, project, true)
          }
        }
        row {
          val text = SharedIndexesBundle.message("configuration.project.note")
          // The text wraps at 90 characters. The lambda runs when a link in the text is clicked
          // and opens the shared-indexes help topic.
          comment(text, 90) {
            HelpManager.getInstance().invokeHelp("shared-indexes-settings")
          }
        }
      }
      else {
        row {
          val text = SharedIndexesBundle.message("no.configuration.text.project.about.comment")
          text(text) { HelpManager.getInstance().invokeHelp("shared-indexes-settings") }
        }
      }
    }
  }

  /**
   * Recomputed on each call, so it reflects the current settings or stored decisions.
   */
  override fun decisionKeys(project: Project): List<IndexDownloadConsentDecisionKey> = loadSettings(project)
}
