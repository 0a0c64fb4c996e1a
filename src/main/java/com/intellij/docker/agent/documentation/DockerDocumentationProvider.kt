/*
 * Loads Docker and Docker Compose documentation from bundled JSON resources into string-keyed
 * maps. Each call re-reads and re-parses the file.
 */
package com.intellij.docker.agent.documentation

import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper

object DockerDocumentationProvider {

  @JvmStatic
  fun getDockerDocumentation(): Map<String, DockerDocumentationElement> {
    // A missing resource yields an empty map, but malformed JSON still throws from readValue.
    val documentationFileUrl = javaClass.getResource("/resources/docker_documentation.json") ?: return emptyMap()
    val mapper = ObjectMapper()
    // The anonymous TypeReference keeps the map's generic types at runtime. A JSON null document
    // falls back to an empty map.
    return mapper.readValue(documentationFileUrl.readText(), object : TypeReference<Map<String, DockerDocumentationElement>>() {}) ?: emptyMap()
  }

  @JvmStatic
  fun getDockerComposeDocumentation(): Map<String, DockerDocumentationElement> {
    val documentationFileUrl = javaClass.getResource("/resources/docker_compose_documentation.json") ?: return emptyMap()
    val mapper = ObjectMapper()
    return mapper.readValue(documentationFileUrl.readText(), object : TypeReference<Map<String, DockerDocumentationElement>>() {}) ?: emptyMap()
  }
}
