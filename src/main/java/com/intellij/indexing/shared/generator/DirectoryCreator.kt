/*
 * Creates a directory with any missing parents; an existing directory is no error.
 */
package com.intellij.indexing.shared.generator

import java.nio.file.Files
import java.nio.file.Path

internal object DirectoryCreator : (@JvmSuppressWildcards (Path) -> Unit) {
  override fun invoke(path: Path) {
    Files.createDirectories(path)
  }
}
