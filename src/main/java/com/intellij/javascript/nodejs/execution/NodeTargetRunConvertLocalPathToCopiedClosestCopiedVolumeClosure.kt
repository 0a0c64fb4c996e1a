package com.intellij.javascript.nodejs.execution

import java.nio.file.Path

// Selects the original directory of a copied upload volume.
internal object NodeTargetRunConvertLocalPathToCopiedClosestCopiedVolumeClosure : (Map.Entry<Path, Path>) -> Path {
  override fun invoke(entry: Map.Entry<Path, Path>): Path = entry.key
}
