/*
 * Once the target environment is built, finds where a local path lies on the target and fills in a
 * deferred value with it. The path's upload root must already be registered. Unlike the closure
 * that requests an upload, this one adds no new upload; it only computes the path.
 */
package com.intellij.javascript.nodejs.execution

import com.intellij.execution.target.TargetEnvironment
import com.intellij.execution.target.TargetProgressIndicator
import com.intellij.execution.target.value.DeferredTargetValue
import java.nio.file.Path
import java.util.concurrent.atomic.AtomicReference

// Once the environment is ready, resolves a local path inside an already registered upload root to its path on the target.
internal class NodeTargetRunConvertLocalPathToTargetClosure2(
  private val uploadRoot: TargetEnvironment.UploadRoot,
  private val isDir: Boolean,
  private val pathToRoot: String,
  private val nioLocalPath: AtomicReference<Path?>,
  private val resolvedDeferredPath: DeferredTargetValue<String>,
  private val targetRun: NodeTargetRun,
) : (Pair<TargetEnvironment, TargetProgressIndicator>) -> Unit {
  override fun invoke(pair: Pair<TargetEnvironment, TargetProgressIndicator>) {
    // getValue throws when the environment has no volume for this root, so the root must be
    // requested before the environment is built.
    val volume = pair.first.uploadVolumes.getValue(uploadRoot)
    // For a file, the root is the file's parent directory, so the file name is joined onto it:
    // pathToRoot "src" and file "a.js" give their joined path. The !! means nioLocalPath must be
    // set before this runs.
    val relativePath = if (isDir) pathToRoot else targetRun.joinPath(pathToRoot, nioLocalPath.get()!!.fileName.toString())
    resolvedDeferredPath.resolve(volume.resolveTargetPath(relativePath))
  }
}
