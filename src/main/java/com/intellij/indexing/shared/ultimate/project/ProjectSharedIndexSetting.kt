package com.intellij.indexing.shared.ultimate.project

/**
 * One project shared index server of a project: its URL, the index id there, and whether the index is looked up by
 * the project's recent commits too.
 */
data class ProjectSharedIndexSetting(
  val url: String,
  val indexId: String? = null,
  val resolveCommits: Boolean = true,
)
