package com.intellij.ssh

/**
 * With a [command], SFTP is started by running it (optionally under sudo) instead of requesting the "sftp" subsystem.
 */
data class SftpChannelConfig(val command: Command? = null) {
  data class Command(val command: String, val sudoCommand: SudoCommand? = null)

  data class SudoCommand(val sudoCommand: String, val sudoPasswordStringProvider: PasswordStringProvider)
}
