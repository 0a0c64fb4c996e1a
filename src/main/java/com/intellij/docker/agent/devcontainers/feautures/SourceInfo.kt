package com.intellij.docker.agent.devcontainers.feautures

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Where a community collection of features comes from, as the collection index states it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class SourceInfo(
  val name: String? = null,
  val maintainer: String? = null,
  val contact: String? = null,
  val repository: String? = null,
  val ociReference: String? = null,
)
