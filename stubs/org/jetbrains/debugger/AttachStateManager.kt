// Stand-in for the script debugger's AttachStateManager: whether the IDE is attached to a VM, and detaching from it.
package org.jetbrains.debugger

import org.jetbrains.concurrency.Promise

interface AttachStateManager {
  fun detach(): Promise<*>

  val isAttached: Boolean
    get() = true
}
