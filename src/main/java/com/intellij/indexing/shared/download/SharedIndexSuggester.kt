package com.intellij.indexing.shared.download

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

/**
 * Offers the shared indexes of one kind that fit a project.
 */
interface SharedIndexSuggester {
  fun suggestRequests(project: Project): List<SharedIndexSuggestion>

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<SharedIndexSuggester> = ExtensionPointName.create("com.intellij.sharedIndexSuggester")
  }
}
