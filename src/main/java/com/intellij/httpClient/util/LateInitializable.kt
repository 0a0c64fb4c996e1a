package com.intellij.httpClient.util

/**
 * A service with work to do after it is created, once the ones it needs can be had.
 */
interface LateInitializable {
  fun lateInitialize()
}
