package com.intellij.ssh.channels

/**
 * An interactive shell.
 */
interface ShellChannel : SshChannel {
  fun setPtySize(col: Int, row: Int, wp: Int, hp: Int)
}
