package com.intellij.docker.agent.devcontainers

import kotlinx.coroutines.CoroutineScope
import java.nio.file.Files
import java.nio.file.Path

/**
 * Each call creates a new temporary directory with the given prefix; nothing here deletes it.
 */
internal class DockerDevcontainerModelExtractorExtractTempDirClosure : suspend (CoroutineScope) -> Path {
  override suspend fun invoke(scope: CoroutineScope): Path = Files.createTempDirectory("idea-devcontainers") // FIXME delete temp dirs in timer background task
}
