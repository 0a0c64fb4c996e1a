/*
 * Gathers feature references for a context path from the community and local providers, treating
 * null results as empty lists.
 */
package com.intellij.docker.agent.devcontainers.feautures

import java.nio.file.Path

private val ALL_PROVIDERS: List<FeatureReferencesProvider> =
  listOf(CommunityFeaturesReferencesProvider(), LocalFeatureReferencesProvider())

suspend fun getFeatureReferences(contextPath: Path): List<DevcontainerFeature.FeatureRef> {
  return ALL_PROVIDERS.flatMap { provider -> provider.getReferences(contextPath).orEmpty() }
}
