/*
 * Works as a mutable property reference to dockerServer of a DockerTargetEnvironmentConfiguration
 * receiver, giving get and set access to that field.
 */
package com.intellij.docker.remote.run.target.configuration

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.remoteServer.configuration.RemoteServer

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class DockerTargetConfigurableAddServerRowClosure1x1(receiver: Any?) : MutablePropertyReference0Impl(receiver, DockerTargetEnvironmentConfiguration::class.java, "dockerServer", "getDockerServer()Lcom/intellij/remoteServer/configuration/RemoteServer;", 0) {
  override fun get(): Any? = (receiver as DockerTargetEnvironmentConfiguration).dockerServer

  /**
   * The cast accepts null, which stores no server. The generic type argument is erased at runtime,
   * so only RemoteServer itself is checked.
   */
  override fun set(value: Any?) {
    (receiver as DockerTargetEnvironmentConfiguration).dockerServer = value as RemoteServer<DockerCloudConfiguration>?
  }
}
