package com.intellij.javascript.nodejs.execution

import com.intellij.execution.target.TargetEnvironment
import com.intellij.execution.target.TargetProgressIndicator
import com.intellij.execution.target.value.DeferredTargetValue
import java.nio.file.Path

// Once the environment is ready, registers the upload of the root's directory and resolves the path on the target.
internal class NodeTargetRunRequestUploadIntoTargetClosure3(
  private val resolvedDeferredPath: DeferredTargetValue<String>,
  private val uploadRoot: TargetEnvironment.UploadRoot,
  private val isDir: Boolean,
  private val pathToRoot: String,
  private val uploadPath: Path,
  private val targetRun: NodeTargetRun,
) : (Pair<TargetEnvironment, TargetProgressIndicator>) -> Unit {
  override fun invoke(pair: Pair<TargetEnvironment, TargetProgressIndicator>) {
    val volume = pair.first.uploadVolumes.getValue(uploadRoot)
    // A directory is uploaded as itself; a file through its parent directory, and the file name is
    // appended to the resolved directory.
    targetRun.uploads.add(NodeTargetRun.Upload(volume, pathToRoot))
    val relativePath = if (isDir) pathToRoot else targetRun.joinPath(pathToRoot, uploadPath.fileName.toString())
    resolvedDeferredPath.resolve(volume.resolveTargetPath(relativePath))
  }
}
