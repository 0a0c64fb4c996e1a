/*
 * Runs a suspending computation and turns its outcome into a DockerResult: a normal return becomes
 * Success, and any Throwable other than an Error becomes Failure.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.exception.DockerException
import com.github.dockerjava.api.exception.NotFoundException
import com.intellij.docker.agent.ApiTaskException
import com.intellij.docker.agent.util.dockerUserFriendlyMessage
import java.io.IOException

class ApiTask<T : Any?>(
  private val task: Computation<T>
) {
  @Suppress("ThrowableNotThrown")
  suspend fun perform(): DockerResult<T> {
    return try {
      DockerResult.Success(task.run())
    }
    catch (e: Error) {
      throw e // Generally it's a really bad idea to catch errors
    }
    catch (e: NotFoundException) {
      // NotFoundException is a subclass of DockerException, so this clause must come before the
      // next one for it to pass through without being rewrapped.
      DockerResult.Failure(e)
    }
    catch (e: DockerException) {
      // Rewraps the exception with a user-friendly message and keeps its HTTP status.
      DockerResult.Failure(
        DockerException(
          e.dockerUserFriendlyMessage(),
          e.httpStatus
        )
      )
    }
    catch (e: Throwable) {
      DockerResult.Failure(e)
    }
  }

  fun interface Computation<T : Any?> {
    @Throws(IOException::class, ApiTaskException::class, InterruptedException::class)
    suspend fun run(): T
  }
}
