package com.intellij.docker.agent.cli

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.intellij.docker.agent.DockerConnectionInfo
import com.intellij.docker.agent.util.mapJsonTo
import java.util.concurrent.CompletableFuture

/**
 * The docker command line program.
 */
interface DockerCli : Cli {
  /**
   * `docker history --no-trunc --format '{{json .}}'`, newest layer first.
   */
  fun history(imageId: String): CompletableFuture<Array<History>> =
    makePromise("history", "--no-trunc", "--format", "{{json .}}", imageId) { lines ->
      lines.filter { it.isNotBlank() }.map { it.mapJsonTo<History>() }.toTypedArray()
    }

  /**
   * `docker <type> inspect [--format FORMAT] ID`, the output as one text.
   */
  fun inspect(type: String, id: String, format: String? = null): CompletableFuture<String> {
    val args = buildList {
      add(type)
      add("inspect")
      if (format != null) {
        add("--format")
        add(format)
      }
      add(id)
    }
    return makePromise(*args.toTypedArray()) { it.joinToString("\n") }
  }

  /**
   * `docker rmi IMAGE`: removes the image or, given a repo tag, only that tag.
   */
  fun rmi(image: String): CompletableFuture<Unit> = makePromise("rmi", image) { }

  /**
   * `docker context ls --format '{{json .}}'`: the contexts the docker program knows, one JSON object a line.
   */
  fun contextsLs(): CompletableFuture<List<Context>> =
    makePromise("context", "ls", "--format", "{{json .}}") { lines ->
      lines.filter { it.isNotBlank() }.map { it.mapJsonTo<Context>() }
    }

  /**
   * A docker program with the buildx plug-in.
   */
  interface WithBuildX : DockerCli

  @JsonIgnoreProperties(ignoreUnknown = true)
  data class History(
    @JsonProperty("ID") val ID: String? = null,
    @JsonProperty("CreatedAt") val createdAt: String? = null,
    @JsonProperty("CreatedSince") val createdSince: String? = null,
    @JsonProperty("CreatedBy") val createdBy: String? = null,
    @JsonProperty("Size") val size: String? = null,
    @JsonProperty("Comment") val comment: String? = null,
  )

  @JsonIgnoreProperties(ignoreUnknown = true)
  data class Context(
    @JsonProperty("Name") val name: String = "",
    @JsonProperty("DockerEndpoint") val dockerEndpoint: String = "",
  )

  companion object {
    /**
     * The environment that points the docker program at the given daemon.
     */
    @JvmStatic
    fun createEnvVars(connectionInfo: DockerConnectionInfo): Map<String, String?> = buildMap {
      put("DOCKER_HOST", connectionInfo.host)
      connectionInfo.certPath?.let {
        put("DOCKER_CERT_PATH", it)
        put("DOCKER_TLS_VERIFY", "1")
      }
    }
  }
}
