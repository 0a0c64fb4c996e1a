// Stand-in for the script debugger's VariablesHost: loads and caches the variables of an object or scope.
package org.jetbrains.debugger

import org.jetbrains.concurrency.Promise

abstract class VariablesHost<VALUE_MANAGER>(val valueManager: VALUE_MANAGER) {
  @Volatile
  private var loaded: Promise<List<Variable>>? = null

  /** The variables, loaded once and kept. */
  fun get(): Promise<List<Variable>> = loaded ?: load().also { loaded = it }

  /** Forgets the loaded variables so the next get loads them again. */
  fun clearCaches(): Promise<*> {
    loaded = null
    return org.jetbrains.concurrency.resolvedPromise()
  }

  protected abstract fun load(): Promise<List<Variable>>
}
