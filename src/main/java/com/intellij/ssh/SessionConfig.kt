package com.intellij.ssh

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.ssh.config.SshConnectionConfig
import com.intellij.ssh.interaction.SshPasswordProvider
import com.intellij.util.EventDispatcher

/**
 * Everything needed to open a session: where and how to connect, who answers the prompts, and what may stop it.
 * A [connectionTimeoutMs] of 0 means no limit.
 */
data class SessionConfig(
  val connectionConfig: SshConnectionConfig,
  val passwordProvider: SshPasswordProvider,
  val progressIndicator: ProgressIndicator? = null,
  val sshBackendLibrary: SshBackendLibrary = SshBackendLibrary.get(),
  val connectionTimeoutMs: Int = 0,
  val disconnectTrigger: EventDispatcher<ForceDisconnectListener>? = null,
)
