/*
 * Reads the build and run option tables from JSON classpath resources into maps of
 * DockerCliOption; every call re-reads and re-parses, and a missing resource gives an empty map.
 */
package com.intellij.docker.agent.cli.model

import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper

object DockerCliOptionsModelProvider {
  @JvmStatic
  fun getDockerBuildOptions(): Map<String, DockerCliOption> {
    return this.javaClass.getResource("/resources/docker_build.json")?.let {
      val mapper = ObjectMapper()
      // The TypeReference subclass keeps the generic map type at runtime, so values become
      // DockerCliOption objects.
      mapper.readValue(it.readBytes().toString(Charsets.UTF_8), object : TypeReference<Map<String, DockerCliOption>>() {})
    } ?: emptyMap()
  }

  @JvmStatic
  fun getDockerRunOptions(): Map<String, DockerCliOption> {
    return this.javaClass.getResource("/resources/docker_run.json")?.let {
      val mapper = ObjectMapper()
      mapper.readValue(it.readBytes().toString(Charsets.UTF_8), object : TypeReference<Map<String, DockerCliOption>>() {})
    } ?: emptyMap()
  }
}
