package com.intellij.docker.remote.compose.target

import kotlin.jvm.internal.MutablePropertyReference0Impl

/**
 * Bridges [DockerComposeTargetEnvironmentConfiguration.projectName] as a Kotlin property reference
 * so the Kotlin UI DSL `bind` helpers can wrap it via `toMutableProperty()`.
 */
internal class ProjectNameProperty(configuration: DockerComposeTargetEnvironmentConfiguration) :
  MutablePropertyReference0Impl(
    configuration,
    DockerComposeTargetEnvironmentConfiguration::class.java,
    "projectName",
    "getProjectName()Ljava/lang/String;",
    0,
  ) {
  /**
   * The getter and setter go through the receiver passed to the constructor, so the returned
   * property always reads and writes that one configuration object.
   */
  override fun get(): Any? = (receiver as DockerComposeTargetEnvironmentConfiguration).projectName
  override fun set(value: Any?) {
    (receiver as DockerComposeTargetEnvironmentConfiguration).projectName = value as String?
  }
}
