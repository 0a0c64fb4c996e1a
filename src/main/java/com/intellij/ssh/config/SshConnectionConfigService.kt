package com.intellij.ssh.config

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service

/**
 * Application-wide SSH settings: whether ~/.ssh/config is read for new connections, and an ssh executable of the user's choice.
 */
@Service
class SshConnectionConfigService {
  @Volatile
  var kind: Kind = Kind.OPENSSH

  @Volatile
  var customOpenSshExecutable: String = ""

  enum class Kind {
    /** The connection settings of the IDE only. */
    LEGACY,

    /** The IDE's settings on top of ~/.ssh/config and /etc/ssh/ssh_config. */
    OPENSSH,
  }

  companion object {
    @JvmStatic
    fun getInstance(): SshConnectionConfigService = service()
  }
}
