package com.intellij.ssh

/**
 * An authenticated connection to user@host:port.
 */
interface SshSession {
  val userName: String
  val host: String
  val port: Int
  val isConnected: Boolean

  fun disconnect()
}
