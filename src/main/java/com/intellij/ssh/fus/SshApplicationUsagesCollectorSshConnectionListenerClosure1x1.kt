/*
 * Logs each remote server's OS and architecture at most once while its user, host and port stay in
 * the cache.
 */
package com.intellij.ssh.fus

import com.github.benmanes.caffeine.cache.Cache
import kotlinx.coroutines.flow.FlowCollector

internal class SshApplicationUsagesCollectorSshConnectionListenerClosure1x1(
  private val cache: Cache<Triple<String, String, Int>, Unit>,
  private val fields: SshApplicationUsagesCollector.SharedFields,
) : FlowCollector<SshApplicationUsagesCollector.RemoteServerInfo> {
  override suspend fun emit(value: SshApplicationUsagesCollector.RemoteServerInfo) {
    // put returns the previous value, so null means the key was new; values are lowercased to
    // match the allowed lists.
    if (cache.asMap().put(value.userHostPort, Unit) == null) {
      fields.remoteServerInfo.log(value.os.lowercase(), value.arch.lowercase())
    }
  }
}
