/*
 * Holds one entry of the features index: optional source information and its feature configs,
 * which FailSafeFeaturesDeserializer parses.
 */
package com.intellij.docker.agent.devcontainers.feautures

import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.intellij.docker.agent.devcontainers.feautures.DevcontainerFeature.FeatureConfig

data class CollectionData(
  val sourceInformation: SourceInfo?,

  @JsonDeserialize(using = FailSafeFeaturesDeserializer::class)
  val features: List<FeatureConfig>,
)
