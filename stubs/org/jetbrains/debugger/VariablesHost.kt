// Stand-in for the script debugger's VariablesHost: loads and caches the variables of an object or scope.
package org.jetbrains.debugger

import org.jetbrains.concurrency.Promise

abstract class VariablesHost<VALUE_MANAGER>(@JvmField val valueManager: VALUE_MANAGER) {
  @Volatile
  private var loaded: Promise<List<Variable>>? = null

  /** The variables, loaded once and kept. */
  fun get(): Promise<List<Variable>> = loaded ?: load().also { loaded = it }

  /** Forgets the loaded variables so the next get loads them again. */
  fun clearCaches(): Promise<*> {
    loaded = null
    return org.jetbrains.concurrency.resolvedPromise()
  }

  /** The value manager's stamp when the variables were last loaded, -1 before. */
  @Volatile
  var cacheStamp: Int = -1
    private set

  /** Records that the variables load under the value manager's current stamp. */
  fun updateCacheStamp() {
    cacheStamp = (valueManager as? ValueManager)?.cacheStamp ?: -1
  }

  protected abstract fun load(): Promise<List<Variable>>
}
