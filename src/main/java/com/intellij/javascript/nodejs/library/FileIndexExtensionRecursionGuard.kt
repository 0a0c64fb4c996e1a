/*
 * Runs a computation under a guard kept per class, so re-entering it for the same class on the
 * same call stack returns null instead of recursing. Guards are created lazily in a concurrent map
 * and kept for the lifetime of the project service. A prevented recursion is logged as a warning.
 */
package com.intellij.javascript.nodejs.library

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.RecursionGuard
import com.intellij.openapi.util.RecursionManager
import com.intellij.openapi.util.ThrowableComputable
import org.jetbrains.annotations.ApiStatus
import java.util.concurrent.ConcurrentHashMap

/**
 * Prevents recursive computation of FileIndex extensions, keeping one recursion guard per extension class.
 */
@Service(Service.Level.PROJECT)
@ApiStatus.Experimental
class FileIndexExtensionRecursionGuard {
  private val cache = ConcurrentHashMap<Class<*>, RecursionGuard<Class<*>>>()

  fun <T> computeFileIndexExtensionPreventingRecursion(clazz: Class<*>, computation: ThrowableComputable<T, *>): T? {
    // computeIfAbsent makes concurrent first callers for one class share a single guard, so
    // nesting is detected across them.
    val recursionGuard = cache.computeIfAbsent(clazz) { RecursionManager.createGuard(clazz.name) }
    // The class is both the guard's id and its key, and false turns memoization off.
    return recursionGuard.computePreventingRecursion(clazz, false, computation).also {
      if (it == null) {
        // Wrapping the text in a Throwable records the stack trace of the call that re-entered.
        Logger.getInstance(FileIndexExtensionRecursionGuard::class.java)
          .warn(Throwable("Recursion prevented when computing FileIndex extension: ${clazz.name}"))
      }
    }
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): FileIndexExtensionRecursionGuard {
      return project.service()
    }
  }
}
