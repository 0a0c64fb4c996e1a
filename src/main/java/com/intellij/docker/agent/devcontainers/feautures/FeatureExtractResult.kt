/*
 * Pairs a feature's cache path with its parsed configuration as one value.
 */
package com.intellij.docker.agent.devcontainers.feautures

internal data class FeatureExtractResult(
  val cachePath: String,
  val config: DevcontainerFeature.FeatureConfig,
)
