// Stand-in for the host platform's target-value functions: finding the upload root that holds a local path.
@file:JvmName("TargetEnvironmentFunctions")

package com.intellij.execution.target.value

import com.intellij.execution.target.TargetEnvironment
import com.intellij.execution.target.TargetEnvironmentRequest
import java.nio.file.Path

/**
 * The upload root of [request] whose local root holds [localPath], with the path relative to that root ("." for the root itself).
 */
fun getUploadRootForLocalPath(request: TargetEnvironmentRequest, localPath: Path): Pair<TargetEnvironment.UploadRoot, String>? {
  val normalized = localPath.toAbsolutePath().normalize()
  return request.uploadVolumes
    .filter { normalized.startsWith(it.localRootPath.toAbsolutePath().normalize()) }
    .maxByOrNull { it.localRootPath.toString().length }
    ?.let { root ->
      val relative = root.localRootPath.toAbsolutePath().normalize().relativize(normalized).toString()
      root to (if (relative.isEmpty()) "." else relative)
    }
}
