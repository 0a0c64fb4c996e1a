/*
 * Holds the features to install and the entrypoint commands they contribute. It resolves install
 * order through DevcontainerFeatureOrderResolver. When entrypoints exist, it builds shell
 * arguments that run them, then exec the given command, then idle until stopped.
 */
package com.intellij.docker.agent.devcontainers.feautures

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonInclude

@JsonInclude(JsonInclude.Include.NON_NULL)
data class DevcontainerFeatureSet(
    val features: List<DevcontainerFeature> = listOf(),
    val entrypoints: List<String> = listOf()
) {
  /**
   * Delegates to a fresh resolver per call, so an override order applies only to that call.
   */
  fun resolveDependencies(overrideFeatureInstallOrder: List<String>): List<DevcontainerFeature> {
    return DevcontainerFeatureOrderResolver(this, overrideFeatureInstallOrder).order()
  }

  @get:JsonIgnore
  val overrideCommand: List<String>?
    get() {
      return if (entrypoints.isNotEmpty()) {
        // With sh, "-" becomes $0 and extra args become $@. SIGTERM (15) exits with status 0.
        listOf(
          "-c", """
          echo Container started
          trap "exit 0" 15
          ${entrypoints.joinToString("\n")}
          exec "${'$'}@"
          while sleep 1 & wait ${'$'}!; do :; done""".trimIndent(),
          "-"

        )
      }
      else {
        null
      }
    }
}
