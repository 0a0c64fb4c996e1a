package com.intellij.docker.compose.configuration.beans.parse

import java.io.IOException

/**
 * Cached outcome kept with a timestamp array; getCachedValue returns or throws it.
 */
sealed class CachedResult<R>(protected val timestamps: LongArray) {
  @Throws(IOException::class)
  abstract fun getCachedValue(): R
}
