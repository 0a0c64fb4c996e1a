/*
 * Hands out the default temp folder and prepares a given folder.
 */
package com.intellij.indexing.shared.generator

import java.nio.file.Path

internal fun defaultTempDir(): Path = TempDirCreator()

internal fun prepareTempDir(path: Path) = DirectoryCreator(path)
