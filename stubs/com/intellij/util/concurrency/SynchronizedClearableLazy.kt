// Stand-in for the host platform's SynchronizedClearableLazy: a lazy value, computed under a lock, that can be dropped and is then computed again.
package com.intellij.util.concurrency

class SynchronizedClearableLazy<T>(private val initializer: () -> T) : Lazy<T> {
  private var myInitialized = false
  private var myValue: T? = null

  override val value: T
    get() = synchronized(this) {
      if (!myInitialized) {
        myValue = initializer()
        myInitialized = true
      }
      @Suppress("UNCHECKED_CAST")
      myValue as T
    }

  /** The value when it has been computed, else null; never computes it. */
  val valueIfInitialized: T?
    get() = synchronized(this) { if (myInitialized) myValue else null }

  override fun isInitialized(): Boolean = synchronized(this) { myInitialized }

  /** Forgets the value; the next read computes it again. Returns the dropped value, or null when there was none. */
  fun drop(): T? = synchronized(this) {
    val dropped = if (myInitialized) myValue else null
    myInitialized = false
    myValue = null
    dropped
  }
}
