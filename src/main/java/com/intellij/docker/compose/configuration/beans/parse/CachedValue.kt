package com.intellij.docker.compose.configuration.beans.parse

/**
 * Successful cached outcome; getCachedValue returns the stored value unchanged.
 */
class CachedValue<R>(timestamps: LongArray, private val value: R) : CachedResult<R>(timestamps) {
  override fun getCachedValue(): R {
    return value
  }
}
