/*
 * Checks how a connection's apiUrl is read: a unix socket URL yields no engine host, while a tcp
 * URL yields its host name and localhost as the network interface.
 */
package com.intellij.docker.utils

import com.intellij.docker.DockerCloudConfiguration
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class DockerNetworkUtilTest {
  @Test
  fun `a socket connection has no engine host, a TCP connection names its host and is reached through localhost`() {
    val config = DockerCloudConfiguration()
    config.apiUrl = "unix:///var/run/docker.sock"
    assertNull(getDockerEngineAddress(config))

    config.apiUrl = "tcp://build-host.example:2376"
    assertEquals("build-host.example", getDockerEngineAddress(config))
    assertEquals("localhost", getDockerNetworkInterface(config))
  }
}
