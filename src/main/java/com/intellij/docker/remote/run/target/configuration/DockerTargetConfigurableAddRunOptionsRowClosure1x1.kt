/*
 * Serves as a mutable property reference to runCliOptions of a ContainerConfig receiver, with get
 * and set each casting the receiver first.
 */
package com.intellij.docker.remote.run.target.configuration

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class DockerTargetConfigurableAddRunOptionsRowClosure1x1(receiver: Any?) : MutablePropertyReference0Impl(receiver, DockerTargetEnvironmentConfiguration.ContainerConfig::class.java, "runCliOptions", "getRunCliOptions()Ljava/lang/String;", 0) {
  /**
   * The receiver is cast on every call, so a receiver of another type fails here rather than at
   * construction.
   */
  override fun get(): Any? = (receiver as DockerTargetEnvironmentConfiguration.ContainerConfig).runCliOptions

  /**
   * A value that is not a String, null included, fails the cast.
   */
  override fun set(value: Any?) {
    (receiver as DockerTargetEnvironmentConfiguration.ContainerConfig).runCliOptions = value as String
  }
}
