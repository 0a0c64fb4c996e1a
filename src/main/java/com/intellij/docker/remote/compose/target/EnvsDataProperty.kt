/*
 * Exposes the configuration's envsData as a mutable property reference that toMutableProperty can
 * wrap. Both get and set act directly on the receiver.
 */
package com.intellij.docker.remote.compose.target

import com.intellij.execution.configuration.EnvironmentVariablesData
import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class EnvsDataProperty(configuration: DockerComposeTargetEnvironmentConfiguration) :
  MutablePropertyReference0Impl(
    configuration,
    DockerComposeTargetEnvironmentConfiguration::class.java,
    "envsData",
    "getEnvsData()Lcom/intellij/execution/configuration/EnvironmentVariablesData;",
    0,
  ) {
  override fun get(): Any? = (receiver as DockerComposeTargetEnvironmentConfiguration).envsData
  /**
   * The value is cast to a non-null EnvironmentVariablesData, so passing null fails with an
   * exception.
   */
  override fun set(value: Any?) {
    (receiver as DockerComposeTargetEnvironmentConfiguration).envsData = value as EnvironmentVariablesData
  }
}
