package com.intellij.javascript.nodejs.execution

import java.nio.file.Path

// Selects the temporary copy of a copied upload volume.
internal object NodeTargetRunConvertCopiedToLocalClosestCopiedVolumeClosure : (Map.Entry<Path, Path>) -> Path {
  override fun invoke(entry: Map.Entry<Path, Path>): Path = entry.value
}
