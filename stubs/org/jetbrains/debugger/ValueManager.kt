// Stand-in for the script debugger's ValueManager: the values of one pause, with a stamp that moves on when their caches are dropped.
package org.jetbrains.debugger

abstract class ValueManager {
  @Volatile
  var cacheStamp: Int = 0
    private set

  /** Drops the cached values: whatever was loaded under the old stamp is out of date. */
  open fun clearCaches() {
    cacheStamp++
  }
}
