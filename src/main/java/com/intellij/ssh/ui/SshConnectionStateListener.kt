package com.intellij.ssh.ui

import com.intellij.ssh.SshSession
import com.intellij.util.messages.Topic

/**
 * Told about sessions: a new one was opened and authenticated.
 */
interface SshConnectionStateListener {
  fun authenticationFinished(user: String, host: String, port: Int)

  fun connectionCreated(session: SshSession)

  companion object {
    @JvmField
    val AUTH_TOPIC: Topic<SshConnectionStateListener> = Topic.create("SSH connection state", SshConnectionStateListener::class.java)
  }
}
