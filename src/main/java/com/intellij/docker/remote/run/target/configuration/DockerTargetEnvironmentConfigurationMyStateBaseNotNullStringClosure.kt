/*
 * Predicate that is true only when the given string equals the stored default value.
 */
package com.intellij.docker.remote.run.target.configuration

internal class DockerTargetEnvironmentConfigurationMyStateBaseNotNullStringClosure(private val defaultValue: String): (String) -> Boolean{
  override fun invoke(value: String): Boolean {
    return defaultValue == value
  }
}
