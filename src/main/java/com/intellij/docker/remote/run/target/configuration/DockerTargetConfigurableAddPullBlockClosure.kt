/*
 * Acts as a mutable property reference to tagToPull of a PullImageConfig receiver, reading and
 * writing that field by casting the stored receiver.
 */
package com.intellij.docker.remote.run.target.configuration

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class DockerTargetConfigurableAddPullBlockClosure(receiver: Any?) : MutablePropertyReference0Impl(receiver, DockerTargetEnvironmentConfiguration.PullImageConfig::class.java, "tagToPull", "getTagToPull()Ljava/lang/String;", 0) {
  override fun get(): Any? = (receiver as DockerTargetEnvironmentConfiguration.PullImageConfig).tagToPull

  /**
   * A null value passes the String? cast and is stored as null.
   */
  override fun set(value: Any?) {
    (receiver as DockerTargetEnvironmentConfiguration.PullImageConfig).tagToPull = value as String?
  }
}
