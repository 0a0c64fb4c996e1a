package com.intellij.javascript.nodejs.execution

// Orders uploads by their relative path, so that "." (the volume root itself) comes first in each volume.
internal class NodeTargetRunProvideEnvironmentInlinedSortedByClosure<T : NodeTargetRun.Upload> : Comparator<T> {
  override fun compare(a: T, b: T): Int {
    return compareValues(a.relativePath, b.relativePath)
  }
}
