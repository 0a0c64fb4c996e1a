/*
 * Jackson shapes for replies about projects, their packages and repository types, and tags, plus
 * the namespace, repository and tag values shown from them. ResponseWithData reads replies whose
 * payload sits under a data field, and every reply class skips unknown fields.
 */
package com.intellij.docker.agent.registry.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class ResponseWithData<T>(val data: T)

@JsonIgnoreProperties(ignoreUnknown = true)
data class DockerSpaceProject(val id: String, val name: String? = null, val key: Key, val packages: List<Package>? = null) {
  @JsonIgnoreProperties(ignoreUnknown = true)
  data class Key(val key: String)

  @JsonIgnoreProperties(ignoreUnknown = true)
  data class Package(val id: String, val name: String, val repository: Repository)

  @JsonIgnoreProperties(ignoreUnknown = true)
  data class Repository(val id: String? = null, val name: String? = null, val type: Type)

  @JsonIgnoreProperties(ignoreUnknown = true)
  data class Type(val id: String)
}

/**
 * Carries the project and package ids alongside the shown name; toString returns only the name.
 */
data class SpaceNamespace(val name: String, val projectId: String, val packageId: String) {
  override fun toString(): String = name
}

@JsonIgnoreProperties(ignoreUnknown = true)
data class SpaceRepository(val name: String) {
  override fun toString(): String = name
}

/**
 * tags is nullable, so a reply without the field yields null rather than an empty list.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class DockerSpaceTags(val tags: List<String>? = null)

data class SpaceTag(val name: String) {
  override fun toString(): String = name
}
