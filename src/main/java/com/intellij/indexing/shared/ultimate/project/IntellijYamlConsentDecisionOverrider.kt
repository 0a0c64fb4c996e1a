/*
 * Supplies a project's stored download-consent decision for a given kind from
 * ProjectSharedIndexState, falling back to UNKNOWN when no entry matches.
 */
package com.intellij.indexing.shared.ultimate.project

import com.intellij.indexing.shared.download.IndexDownloadConsentDecision
import com.intellij.indexing.shared.download.ProjectConsentDecisionOverrider
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

class IntellijYamlConsentDecisionOverrider : ProjectConsentDecisionOverrider {
  override fun getDecision(kind: String, project: Project): IndexDownloadConsentDecision {
    // The first entry with a matching kind wins, and any later duplicates are ignored.
    return project.service<ProjectSharedIndexState>().state.consents.find { it.kind == kind }?.decision ?: IndexDownloadConsentDecision.UNKNOWN
  }
}
