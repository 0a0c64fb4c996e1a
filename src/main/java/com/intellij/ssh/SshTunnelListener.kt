/*
 * Message-bus topic on which SSH tunnel errors are published with the local port of the failing
 * tunnel.
 */
package com.intellij.ssh

import com.intellij.util.messages.Topic

interface SshTunnelListener {
  fun onError(localPort: Int, error: Throwable)

  companion object {
    @JvmField
    val TOPIC: Topic<SshTunnelListener> = Topic.create("SSH tunnel errors", SshTunnelListener::class.java)
  }
}
