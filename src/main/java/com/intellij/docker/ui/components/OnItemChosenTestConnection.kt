package com.intellij.docker.ui.components

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.remoteServer.configuration.RemoteServer
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun testConnectionOnItemChosen(
  base: DockerComboWithAutoDetect.DockerServerItemBase,
  server: RemoteServer<DockerCloudConfiguration>,
) {
  // Any failure other than cancellation becomes an Error state. A failure without a message is shown as an empty string.
  runCatching {
    base.myTester.testConnection(server.configuration)
  }.onSuccess { base.setTestConnectionState(DockerComboWithAutoDetect.TestConnectionState.Success) }
    .onFailure {
      if (it is CancellationException) throw it
      base.setTestConnectionState(DockerComboWithAutoDetect.TestConnectionState.Error(it.message ?: ""))
    }
}
