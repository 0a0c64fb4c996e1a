/*
 * Acts as a mutable property reference to projectRootOnTarget of a
 * DockerTargetEnvironmentConfiguration receiver, casting the receiver on each get and set.
 */
package com.intellij.docker.remote.run.target.configuration

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class DockerTargetConfigurableProjectPathOnRootRowClosure(receiver: Any?) : MutablePropertyReference0Impl(receiver, DockerTargetEnvironmentConfiguration::class.java, "projectRootOnTarget", "getProjectRootOnTarget()Ljava/lang/String;", 0) {
  override fun get(): Any? = (receiver as DockerTargetEnvironmentConfiguration).projectRootOnTarget

  /**
   * Setting null fails the non-null String cast.
   */
  override fun set(value: Any?) {
    (receiver as DockerTargetEnvironmentConfiguration).projectRootOnTarget = value as String
  }
}
