package com.intellij.docker.compose.configuration.beans.parse

import java.io.IOException

/**
 * Records a failed parse: every read of the cached value rethrows the same stored IOException.
 */
class CachedException<R>(timestamps: LongArray, private val exception: IOException) : CachedResult<R>(timestamps) {
  @Throws(IOException::class)
  override fun getCachedValue(): R {
    throw exception
  }
}
