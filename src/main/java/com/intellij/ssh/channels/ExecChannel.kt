package com.intellij.ssh.channels

import java.io.InputStream

/**
 * A channel that runs one remote command.
 */
interface ExecChannel : SshChannel {
  val errorStream: InputStream

  /**
   * With a PTY the remote side merges stderr into stdout.
   */
  val hasPty: Boolean
}
