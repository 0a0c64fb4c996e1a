/*
 * Base for Docker runtimes whose reported status can be temporarily overridden while an
 * asynchronous operation runs. Subclasses supply the steady status through doGetStatus, and
 * runStatusTransition sets a transient status, refreshes the service view, then clears it and
 * refreshes again once the future settles. Navigation and file lookup both go through the optional
 * runtimeNavigatable.
 */
package com.intellij.docker.runtimes

import com.intellij.docker.DockerStatus
import com.intellij.docker.view.DockerMainServiceViewContributor
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.pom.Navigatable
import java.util.concurrent.CompletableFuture

abstract class DockerRuntimeBase(val context: DockerRuntimeContext, project: Project) : DockerRuntime(project) {
  companion object {
    @JvmStatic
    val LOG: Logger = logger<DockerRuntimeBase>()
  }

  /**
   * Volatile because it is written from the thread that completes the future and read by whichever
   * thread asks for status; null means no transition is in progress.
   */
  @Volatile
  internal var myTransitionStatus: DockerStatus? = null

  /**
   * A pending transition status always wins over the subclass status.
   */
  final override val status: DockerStatus
    get() = myTransitionStatus ?: doGetStatus()

  protected abstract fun doGetStatus(): DockerStatus

  protected open val runtimeNavigatable: DockerRuntimeNavigatable? = null

  // Reports the transition status until the promise completes, then falls back to the regular status
  protected fun <T : Any?> runStatusTransition(transitionStatus: DockerStatus, promise: CompletableFuture<T>): CompletableFuture<T> {
    myTransitionStatus = transitionStatus
    DockerMainServiceViewContributor.refresh(serviceViewContributor) {
      "refresh on server runtime ($presentableName) transition status changed to $myTransitionStatus"
    }
    // handle runs on success and on failure alike, so the transition status is cleared and the
    // view refreshed in both cases.
    return promise.handle { r, e ->
      myTransitionStatus = null
      DockerMainServiceViewContributor.refresh(serviceViewContributor) {
        "refresh on server runtime ($presentableName) transition status changed to $myTransitionStatus"
      }
      // Throws the wrapped cause when there is one, otherwise the error itself, so the returned
      // future fails instead of completing with a null result.
      if (e != null) throw e.cause ?: e
      r
    }
  }

  fun computeNavigatable(): Navigatable? = runtimeNavigatable?.navigatable


  fun computeVirtualFile(): VirtualFile? = runtimeNavigatable?.virtualFile
}
