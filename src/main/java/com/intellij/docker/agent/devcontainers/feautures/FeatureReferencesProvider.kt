/*
 * Supplies feature references found under a context path, where implementations may return null.
 */
package com.intellij.docker.agent.devcontainers.feautures

import java.nio.file.Path

interface FeatureReferencesProvider {
  suspend fun getReferences(contextPath: Path): List<DevcontainerFeature.FeatureRef>?
}
