package com.intellij.docker.agent.registry.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * A plain V2 registry has a single, nameless namespace.
 */
class V2Namespace {
  override fun toString(): String = ""
}

data class V2Repository(val name: String) {
  override fun toString(): String = name
}

data class V2Tag(val name: String) {
  override fun toString(): String = name
}

@JsonIgnoreProperties(ignoreUnknown = true)
data class V2Catalog(val repositories: List<String> = emptyList())

@JsonIgnoreProperties(ignoreUnknown = true)
data class V2TagsResponse(val name: String? = null, val tags: List<String> = emptyList())

@JsonIgnoreProperties(ignoreUnknown = true)
data class V2LoginResult(val token: String)

data class RegistryV2Context(val userdata: DockerRegistry.Userdata, val address: Any)

/**
 * The token realm and service a registry names in its "WWW-Authenticate" challenge; the scope asks
 * for reading the catalog.
 */
data class WwwAuthContext(val realm: String, val service: String, val scope: String = "registry:catalog:*")
