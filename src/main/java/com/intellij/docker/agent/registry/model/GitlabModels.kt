/*
 * Jackson shapes for a project and registry API: raw projects, a project keyed by id with its
 * namespace path, repositories and tags. toString returns the display name so each can be listed
 * directly.
 */
package com.intellij.docker.agent.registry.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class RawGitlabProject(val id: Long, val path_with_namespace: String)

data class GitlabProject(val id: Long, val namespace: String) {
  override fun toString(): String = namespace
}

/**
 * name and path default to empty, so a repository may come back with neither set.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class GitlabRepository(val id: Long, val name: String = "", val path: String = "") {
  override fun toString(): String = name
}

@JsonIgnoreProperties(ignoreUnknown = true)
data class GitlabTag(val name: String) {
  override fun toString(): String = name
}
