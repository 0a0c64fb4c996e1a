/*
 * Wraps an infrastructure version and turns it into the JSON bytes that the exporter writes as
 * metadata.json.
 */
package com.intellij.indexing.shared.metadata

import com.intellij.indexing.shared.platform.api.SharedIndexInfrastructureVersion
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * The metadata.json of a shared index: the infrastructure version it was built with.
 */
class SharedIndexMetadata(val version: SharedIndexInfrastructureVersion) {
  override fun toString(): String = "SharedIndexMetadata(${version.versions})"

  companion object {
    fun writeVersionInfo(version: SharedIndexInfrastructureVersion): ByteArray {
      // The output looks like {"versions":{"ide":"..."},"weakHash":"..."}, with the versions in
      // the sorted map's key order.
      val json = JsonObject(mapOf(
        "versions" to JsonObject(version.versions.mapValues { JsonPrimitive(it.value) }),
        "weakHash" to JsonPrimitive(version.weakVersionHash),
      ))
      // The bytes are encoded as UTF-8, so they don't depend on the platform's default charset.
      return json.toString().toByteArray(Charsets.UTF_8)
    }
  }
}
