/*
 * Asks a remote Windows host over SSH for its OS and PROCESSOR_ARCHITECTURE variables, and parses
 * the reply into a RemoteServerInfo for the given triple. Values are read with a prefix-lookup
 * extension taken from the listener.
 */
package com.intellij.ssh.fus

import com.intellij.openapi.diagnostic.debug
import kotlinx.coroutines.CoroutineScope

internal class SshApplicationUsagesCollectorSshConnectionListenerConnectionCreatedWindowsInfoFutureClosure1x1(
  private val host: String,
  private val port: Int,
  private val user: String,
  private val uhpTriple: Triple<String, String, Int>,
  private val listener: SshApplicationUsagesCollector.SshConnectionListener,
) : suspend (CoroutineScope) -> SshApplicationUsagesCollector.RemoteServerInfo? {
  override suspend fun invoke(scope: CoroutineScope): SshApplicationUsagesCollector.RemoteServerInfo? {
    // In cmd, set NAME prints every variable whose name starts with NAME, so any more matches give
    // more than two lines and end in FailedToParse.
    val execOutput = execAndGetStdio(host, port, user, """cmd /c "set OS & set PROCESSOR_ARCHITECTURE"""")
    LOG.debug { "Output of remote server info command executed on $user@$host:$port (win): $execOutput" }
    // Windows output uses CRLF line endings
    val lines = execOutput?.trim()?.split("\n")?.map { it.trim('\r') } ?: return null
    return when {
      // Output that is empty after trimming splits into one empty string and is reported as
      // ForbiddenExec.
      lines == listOf("") -> SshApplicationUsagesCollector.RemoteServerInfo.ForbiddenExec(uhpTriple)
      lines.size != 2 -> SshApplicationUsagesCollector.RemoteServerInfo.FailedToParse(uhpTriple)
      else -> {
        // Each value comes from the listener's firstValueOfPrefix extension; a null from either
        // lookup leads to FailedToParse.
        val osName = with(listener) { lines.firstValueOfPrefix("OS=") }
        val arch = with(listener) { lines.firstValueOfPrefix("PROCESSOR_ARCHITECTURE=") }
        if (osName == null || arch == null) SshApplicationUsagesCollector.RemoteServerInfo.FailedToParse(uhpTriple)
        else SshApplicationUsagesCollector.RemoteServerInfo.Known(uhpTriple, osName.lowercase(), arch.lowercase())
      }
    }
  }
}
