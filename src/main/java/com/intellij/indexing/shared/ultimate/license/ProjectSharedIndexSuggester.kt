/*
 * Provides project shared index suggestions through the suggester interface by delegating to
 * suggestProjectSharedIndexes.
 */
package com.intellij.indexing.shared.ultimate.license

import com.intellij.indexing.shared.download.SharedIndexSuggester
import com.intellij.indexing.shared.download.SharedIndexSuggestion
import com.intellij.openapi.project.Project

internal class ProjectSharedIndexSuggester : SharedIndexSuggester {
  override fun suggestRequests(project: Project): List<SharedIndexSuggestion> = suggestProjectSharedIndexes(project)
}
