/*
 * Reads the bundled features index into one shared instance and keys every feature config by its
 * id. Configs without an id are skipped, and when two configs share an id the later one wins.
 */
package com.intellij.docker.agent.devcontainers.feautures

import com.intellij.docker.agent.devcontainers.feautures.DevcontainerFeature.FeatureConfig

/**
 * This is our simplified representation of the Dev Container Features index,
 * loaded from the bundled `devcontainer-index.json` resource.
 */
class CommunityFeatureCollections(
  val collections: List<CollectionData> = listOf(),
) {
  val featureToConfigMap: MutableMap<String, FeatureConfig> = mutableMapOf()

  init {
    for (collection in collections) {
      for (config in collection.features) {
        config.id?.let { featureToConfigMap[it] = config }
      }
    }
  }

  fun getConfig(id: String): FeatureConfig? {
    // Only the text after the last colon is dropped, so "x:y:2" is looked up as "x:y". An id with
    // no colon is used as it is.
    val semicolonPos = id.lastIndexOf(':')
    val searchId = if (semicolonPos >= 0) {
      id.substring(0, semicolonPos)
    } else {
      id
    }
    return featureToConfigMap[searchId]
  }

  companion object {
    val instance: CommunityFeatureCollections = CommunityFeatureCollections::class.java
      .getResource("/resources/devcontainer-index.json")
      .let { jsonMapper.readValue(it, CommunityFeatureCollections::class.java) }
  }
}
