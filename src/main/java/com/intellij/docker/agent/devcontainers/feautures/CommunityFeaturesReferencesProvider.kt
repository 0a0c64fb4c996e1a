/*
 * Turns every feature in the shared bundled index into a FeatureRef through extractRef, whatever
 * contextPath is. Features without an id, and any null result, are dropped.
 */
package com.intellij.docker.agent.devcontainers.feautures

import com.intellij.docker.agent.devcontainers.feautures.DevcontainerFeature.FeatureRef
import java.nio.file.Path

class CommunityFeaturesReferencesProvider : FeatureReferencesProvider {
  override suspend fun getReferences(contextPath: Path): List<FeatureRef> =
    CommunityFeatureCollections
      .instance
      .collections
      .flatMap { it.features }
      .mapNotNull { it.id?.let(FeatureRef.Companion::extractRef) }
}
