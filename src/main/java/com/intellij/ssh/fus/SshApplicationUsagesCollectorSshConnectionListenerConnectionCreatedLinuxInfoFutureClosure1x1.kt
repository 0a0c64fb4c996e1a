/*
 * Asks a remote Unix-like host over SSH for its system name and machine architecture, and turns
 * the output into a RemoteServerInfo for the given triple.
 */
package com.intellij.ssh.fus

import com.intellij.openapi.diagnostic.debug
import kotlinx.coroutines.CoroutineScope

internal class SshApplicationUsagesCollectorSshConnectionListenerConnectionCreatedLinuxInfoFutureClosure1x1(
  private val host: String,
  private val port: Int,
  private val user: String,
  private val uhpTriple: Triple<String, String, Int>,
) : suspend (CoroutineScope) -> SshApplicationUsagesCollector.RemoteServerInfo? {
  override suspend fun invoke(scope: CoroutineScope): SshApplicationUsagesCollector.RemoteServerInfo? {
    // Shell groups this as (uname -s || uname -o) && uname -m, so the output is the kernel name,
    // or the OS name as fallback, then the architecture.
    val execOutput = execAndGetStdio(host, port, user, "uname -s || uname -o && uname -m")
    LOG.debug { "Output of remote server info command executed on $user@$host:$port (unix): $execOutput" }
    // Null output returns null; trimming drops the trailing newline, so "Linux\nx86_64\n" splits
    // into exactly two lines.
    val lines = execOutput?.trim()?.split("\n") ?: return null
    return when {
      lines == listOf("") -> SshApplicationUsagesCollector.RemoteServerInfo.ForbiddenExec(uhpTriple)
      lines.size != 2 -> SshApplicationUsagesCollector.RemoteServerInfo.FailedToParse(uhpTriple)
      else -> SshApplicationUsagesCollector.RemoteServerInfo.Known(uhpTriple, lines[0].lowercase(), lines[1].lowercase())
    }
  }
}
