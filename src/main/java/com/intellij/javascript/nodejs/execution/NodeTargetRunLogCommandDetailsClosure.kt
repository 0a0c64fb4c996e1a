package com.intellij.javascript.nodejs.execution

import com.intellij.execution.target.TargetEnvironment

// Describes an upload volume for the debug log as "local root -> target root".
internal object NodeTargetRunLogCommandDetailsClosure : (TargetEnvironment.UploadableVolume) -> CharSequence {
  override fun invoke(volume: TargetEnvironment.UploadableVolume): CharSequence {
    return "${volume.localRoot} -> ${volume.targetRoot}"
  }
}
