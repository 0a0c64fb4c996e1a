package com.intellij.indexing.shared.ultimate.project

import com.intellij.indexing.shared.download.SharedIndexLookupRequest

/**
 * The URLs to look for a project shared index at, in order, for one setting.
 */
data class ProjectIndexLookupRequest(
  val setting: ProjectSharedIndexSetting,
  override val lookupUrls: List<String>,
) : SharedIndexLookupRequest
