package com.intellij.docker.agent.documentation

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * The documentation of one Dockerfile instruction or compose key, from the bundled documentation files.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class DockerDocumentationElement(
  val name: String? = null,
  val description: String? = null,
  val syntax: String? = null,
  val url: String? = null,
)
