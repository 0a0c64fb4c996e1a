/*
 * Jackson-bound reply shapes for a registry web API: a login token, namespace names,
 * organisations, repositories and tags, plus a credential pair and a namespace wrapper. Every
 * reply class skips unknown JSON fields, and its list defaults to empty when built without one.
 */
package com.intellij.docker.agent.registry.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

data class Credential(val username: String, val password: String)

@JsonIgnoreProperties(ignoreUnknown = true)
data class LoginResult(val token: String)

@JsonIgnoreProperties(ignoreUnknown = true)
data class NamespacesResult(val namespaces: List<String> = emptyList())

@JsonIgnoreProperties(ignoreUnknown = true)
data class OrganisationsResult(val results: List<Organisation> = emptyList()) {
  @JsonIgnoreProperties(ignoreUnknown = true)
  data class Organisation(val name: String)
}

@JsonIgnoreProperties(ignoreUnknown = true)
data class RepositoriesResult(val results: List<HubRepository> = emptyList()) {
  @JsonIgnoreProperties(ignoreUnknown = true)
  data class HubRepository(val name: String, val namespace: String? = null) {
    /**
     * toString returns only the name, so a repository shows by name alone and its namespace is not
     * shown.
     */
    override fun toString(): String = name
  }
}

@JsonIgnoreProperties(ignoreUnknown = true)
data class TagsResult(val results: List<HubTag> = emptyList()) {
  @JsonIgnoreProperties(ignoreUnknown = true)
  data class HubTag(val name: String) {
    override fun toString(): String = name
  }
}

/**
 * Carries no Jackson annotation, unlike the reply classes; toString returns the bare name.
 */
data class DockerHubNamespace(val name: String) {
  override fun toString(): String = name
}
