package com.intellij.indexing.shared.generator

import java.nio.file.Path

/**
 * A shared index that a new one is built on (path, when given), within a line-up of project shared indexes.
 */
data class BaseIndex(val path: Path?, val lineupName: String)
