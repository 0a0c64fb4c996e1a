package com.intellij.docker.agent.impl

/**
 * Outcome of an agent call: a value (which may be absent, e.g. an image not found) or the failure
 * that stopped it.
 */
sealed class DockerResult<T> {
  class Success<T>(val value: T?) : DockerResult<T>()

  class Failure<T>(val exception: Throwable) : DockerResult<T>()

  val isSuccess: Boolean get() = this is Success

  val isFailure: Boolean get() = this is Failure

  fun getOrNull(): T? = (this as? Success)?.value

  fun exceptionOrNull(): Throwable? = (this as? Failure)?.exception

  /**
   * Throws the failure; a success without a value gives null even though the type says otherwise.
   */
  @Suppress("UNCHECKED_CAST")
  fun getOrThrow(): T = when (this) {
    is Success -> value as T
    is Failure -> throw exception
  }

  @Suppress("UNCHECKED_CAST")
  fun <R> map(transform: (T) -> R?): DockerResult<R> = when (this) {
    is Success -> Success(transform(value as T))
    is Failure -> Failure(exception)
  }

  fun onFailure(action: (Throwable) -> Unit): DockerResult<T> = also {
    if (it is Failure) action(it.exception)
  }

  fun onSuccess(action: (T?) -> Unit): DockerResult<T> = also {
    if (it is Success) action(it.value)
  }
}
