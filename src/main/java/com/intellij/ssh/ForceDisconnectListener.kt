package com.intellij.ssh

import java.util.EventListener

/**
 * Tells a connection that is still being set up to drop its socket.
 */
interface ForceDisconnectListener : EventListener {
  fun forceDisconnect()
}
