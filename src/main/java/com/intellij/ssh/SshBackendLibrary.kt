package com.intellij.ssh

/**
 * The library that talks SSH for the sessions; sshj is the only one.
 */
enum class SshBackendLibrary {
  SSHJ;

  companion object {
    @JvmStatic
    fun get(): SshBackendLibrary = SSHJ
  }
}
