/*
 * Logs each throwable as an error only the first time its stack signature is seen, with the
 * signature being the hash of its first ten frames outside the filtered packages.
 */
package com.intellij.ssh

import com.github.benmanes.caffeine.cache.Caffeine
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger

@Service
private class LogOnceService {
  /**
   * Holds at most about 1000 signatures; Caffeine evicts entries beyond that, after which a
   * matching throwable is logged again.
   */
  private val cache = Caffeine.newBuilder().maximumSize(1000).build<Int, Unit>()

  fun error(logger: Logger, throwable: Throwable) {
    val head = throwable.stackTrace.asSequence()
      .filter {
        !(it.className.startsWith("com.intellij.application") ||
          it.className.startsWith("com.intellij.ide") ||
          it.className.startsWith("com.intellij.openapi") ||
          it.className.startsWith("com.intellij.ssh") ||
          it.className.startsWith("com.intellij.ui") ||
          it.className.startsWith("com.intellij.util.ui") ||
          it.moduleName?.startsWith("java.") == true)
      }
      .take(10)
      .toList()
    // putIfAbsent returns null only for a new key, so repeats are suppressed; if every frame is
    // filtered out, the empty list hashes to 1 and all such throwables share one key.
    if (cache.asMap().putIfAbsent(head.hashCode(), Unit) == null) {
      logger.error(throwable)
    }
  }

  companion object {
    @JvmStatic
    val instance: LogOnceService
      get() = service()
  }
}
