/*
 * Wraps a docker-java client config and forwards all members to the delegate except the object
 * mapper, which is patched lazily.
 */
package com.intellij.docker.agent.fix

import com.fasterxml.jackson.databind.ObjectMapper
import com.github.dockerjava.core.DockerClientConfig

class DockerClientConfigWithFixedObjectMapper(private val delegate: DockerClientConfig) : DockerClientConfig by delegate {
  // the delegate's mapper, patched once to deserialize volumes correctly
  private val fixedMapper by lazy {
    delegate.objectMapper.apply {
      withFixedVolumeDeserialization()
    }
  }

  /**
   * Every call returns the same mapper instance, and the patch runs on first access.
   */
  override fun getObjectMapper(): ObjectMapper = fixedMapper
}
