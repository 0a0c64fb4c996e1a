package com.intellij.indexing.shared.download

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

/**
 * A consent decision that a project sets for itself and that wins over the stored one unless it is UNKNOWN.
 */
interface ProjectConsentDecisionOverrider {
  fun getDecision(kind: String, project: Project): IndexDownloadConsentDecision

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<ProjectConsentDecisionOverrider> = ExtensionPointName.create("com.intellij.projectConsentDecisionOverrider")
  }
}
