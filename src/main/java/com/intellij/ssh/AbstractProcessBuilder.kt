package com.intellij.ssh

/**
 * Common settings of the builders that open a channel on a session.
 */
abstract class AbstractProcessBuilder<T : AbstractProcessBuilder<T>>(val sessionConfig: SessionConfig) {
  var allocatePty: Boolean = false
    private set

  protected abstract fun getThis(): T

  fun withAllocatePty(allocatePty: Boolean): T {
    this.allocatePty = allocatePty
    return getThis()
  }
}
