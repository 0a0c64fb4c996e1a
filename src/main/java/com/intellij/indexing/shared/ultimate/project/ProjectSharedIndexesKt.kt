/*
 * Turns project shared-index settings into download suggestions and lookup URL lists.
 * projectIndexesSuggestRequests returns an empty list when the feature is off, the project is the
 * default one, or no settings resolve. Otherwise it runs the license check and then creates one
 * suggestion per setting. buildProjectLookupUrlList gives commit-specific URLs from the registered
 * extensions first, then the plain URL.
 */
@file:JvmName("ProjectSharedIndexesKt")

package com.intellij.indexing.shared.ultimate.project

import com.intellij.indexing.shared.download.SharedIndexSuggestion
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project

@PublishedApi
internal fun buildProjectLookupUrlList(project: Project?, indicator: ProgressIndicator, setting: ProjectSharedIndexSetting): List<String> {
  val url = setting.url
  // Insertion-ordered set: a URL produced twice keeps its first position.
  val result = LinkedHashSet<String>()

  if (project != null && setting.resolveCommits) {
    val possibleCommits = mutableListOf<List<String>>()

    EP_NAME.forEachExtensionSafe { extension ->
      possibleCommits.add(extension.listRecentCommits(project, indicator))
    }

    // take commits round-robin from every extension's list
    val iterators = possibleCommits.map { it.iterator() }
    do {
      // fold does not stop early, so every iterator advances once per round, and the loop ends
      // only when all are exhausted. Lists [A, B] and [C] give url/vcs/a, url/vcs/c, url/vcs/b.
      val isChanged = iterators.fold(false) { acc, iterator -> if (iterator.hasNext()) {
        val next = iterator.next().lowercase()
        val trimmed = next.trim()
        result.add("$url/vcs/${trimmed.trim('/')}")
        true
      }
      else acc }
    }
    while (isChanged)
  }

  // the plain URL is tried last, after all commit-specific URLs
  result.add(url)

  return result.distinct().toList()
}

private val EP_NAME = ExtensionPointName.create<ProjectSharedIndexRecentCommits>("com.intellij.projectsSharedIndexesRecentCommits")

internal inline fun projectIndexesSuggestRequests(project: Project, checkLicense: (Project) -> Unit): List<SharedIndexSuggestion> {
  if (!ProjectSharedIndexes.isEnabled() || project.isDefault) return listOf()
  val settings = resolvedProjectSettings(project)
  if (settings.isEmpty()) return listOf()
  // The check runs only after settings are known to be non-empty; any exception it throws reaches
  // the caller and no suggestions are built.
  checkLicense(project)
  return settings.map { ProjectSharedIndexSuggestion(it, project) }
}
