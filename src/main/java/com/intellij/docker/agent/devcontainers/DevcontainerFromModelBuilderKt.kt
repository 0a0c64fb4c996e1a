/*
 * Resolves build.context against workingDir to a real path, or returns workingDir when no context
 * is set.
 */
package com.intellij.docker.agent.devcontainers

import java.io.File

fun DevcontainerJsonModel.resolveContextDir(workingDir: File): File = this.build?.context?.let {
  // toRealPath throws if the resolved path does not exist.
  workingDir.toPath().resolve(it).toRealPath().toFile()
} ?: workingDir
