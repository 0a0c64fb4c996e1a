package com.intellij.indexing.shared.download

import com.intellij.openapi.Disposable
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.Panel

/**
 * One kind's section of the shared indexes settings page, and the consent decisions it shows.
 */
interface SharedIndexSuggesterConfigurable {
  val mode: SharedIndexConfigurableMode

  fun isAvailableFor(project: Project): Boolean

  fun buildSettingsPanel(parentDisposable: Disposable, project: Project, builder: Panel)

  fun decisionKeys(project: Project): List<IndexDownloadConsentDecisionKey>

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<SharedIndexSuggesterConfigurable> = ExtensionPointName.create("com.intellij.sharedIndexSuggesterConfigurable")
  }
}
