/*
 * Tests a configuration by opening a temporary agent connection and doing nothing with it.
 */
package com.intellij.docker.connection

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.utils.DockerUtils
import kotlinx.coroutines.yield

internal class DockerConnectionTester {
  suspend fun testConnection(configuration: DockerCloudConfiguration) {
    // This honours cancellation before the connection is attempted.
    yield()
    DockerUtils.onTemporaryAgentConnection(configuration) {
      // Nothing to do here
    }
  }
}
