/*
 * Builds one project shared index suggestion per resolved project setting. It returns an empty
 * list when the feature is off, the project is the default one, or no settings resolve. The plugin
 * is verified only when there is something to suggest.
 */
@file:JvmName("ProjectSharedIndexesLicenseActivityKt")

package com.intellij.indexing.shared.ultimate.license

import com.intellij.indexing.shared.download.SharedIndexSuggestion
import com.intellij.indexing.shared.ultimate.project.ProjectSharedIndexSuggestion
import com.intellij.indexing.shared.ultimate.project.ProjectSharedIndexes
import com.intellij.indexing.shared.ultimate.project.resolvedProjectSettings
import com.intellij.openapi.project.Project
import com.intellij.ultimate.PluginVerifier

fun suggestProjectSharedIndexes(project: Project): List<SharedIndexSuggestion> {
  if (!ProjectSharedIndexes.isEnabled() || project.isDefault) return emptyList()
  // takeIf maps an empty settings list to null, triggering the early return.
  val settings = resolvedProjectSettings(project).takeIf(List<*>::isNotEmpty) ?: return emptyList()
  doReallyCheckLicense()
  return settings.map { ProjectSharedIndexSuggestion(it, project) }
}

private inline fun doReallyCheckLicense() {
  PluginVerifier.verifyUltimatePlugin()
}
