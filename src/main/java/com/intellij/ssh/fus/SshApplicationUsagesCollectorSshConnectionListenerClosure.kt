/*
 * Runs on a coroutine scope: it gets the application's shared-fields service and collects its
 * remote-server-info flow with a collector built from that service and a fresh cache.
 */
package com.intellij.ssh.fus

import com.github.benmanes.caffeine.cache.Caffeine
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.ComponentManagerEx
import kotlinx.coroutines.CoroutineScope

internal class SshApplicationUsagesCollectorSshConnectionListenerClosure : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    val sharedFields = (ApplicationManager.getApplication() as ComponentManagerEx)
      .getServiceAsync(SshApplicationUsagesCollector.SharedFields::class.java)
    // The cache holds at most 100 keys, each a string-string-int triple, with Unit values, so only
    // whether a key is present matters.
    val fetchedInfoCache = Caffeine.newBuilder().maximumSize(100L).build<Triple<String, String, Int>, Unit>()
    // The shared flow never completes, so this collects for as long as the scope lives.
    sharedFields.remoteServerInfoFlow.collect(SshApplicationUsagesCollectorSshConnectionListenerClosure1x1(fetchedInfoCache, sharedFields))
  }
}
