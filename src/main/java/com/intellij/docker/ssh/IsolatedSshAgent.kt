/*
 * Adds private keys to an ssh-agent reached through one socket path. It runs ssh-add on the IO
 * dispatcher with SSH_AUTH_SOCK set to that socket, plus the GUI ask-pass variables so ssh-add can
 * ask for a passphrase through the ask-pass script.
 */
package com.intellij.docker.ssh

import com.intellij.docker.auth.SshGuiAuthService
import com.intellij.docker.cli.CliExecutor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.IOException

internal class IsolatedSshAgent(socketPath: String) {
  val sshAuthSockEnvVar : Pair<String, String> = Pair("SSH_AUTH_SOCK", socketPath)

  suspend fun addKey(path: String) {
    val sshAddResult = withContext(Dispatchers.IO) {
      CliExecutor("ssh-add")
        .execAsyncWithResult(
          args = listOf(path),
          env = mapOf(sshAuthSockEnvVar) + SshGuiAuthService.getInstance().askPassEnvs
        ).await()
    }
    // A nonzero exit becomes an IOException carrying ssh-add's stderr lines joined by spaces.
    if (sshAddResult.exitCode != 0) {
      throw IOException(sshAddResult.stdErr.joinToString(" "))
    }
  }
}
