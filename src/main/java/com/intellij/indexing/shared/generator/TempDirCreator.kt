/*
 * Function object returning a new temporary directory named with the "index-generation" prefix.
 */
package com.intellij.indexing.shared.generator

import java.nio.file.Path
import kotlin.io.createTempDir

internal object TempDirCreator : (@JvmSuppressWildcards () -> Path) {
  override fun invoke(): Path = createTempDir("index-generation").toPath()
}
