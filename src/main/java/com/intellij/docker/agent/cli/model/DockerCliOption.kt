package com.intellij.docker.agent.cli.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * One option of the bundled docker command models (docker_run.json, docker_build.json), keyed by
 * its long name there.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class DockerCliOption(
  val shorthand: String? = null,
  val description: String? = null,
  val valueType: String? = null,
  val defaultValue: String? = null,
)
