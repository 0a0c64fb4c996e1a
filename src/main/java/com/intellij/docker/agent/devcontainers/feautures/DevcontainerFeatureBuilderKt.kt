/*
 * Turns an env map into Dockerfile ENV lines, wrapping each value in double quotes and
 * backslash-escaping any backslash or double quote inside it.
 */
@file:JvmName("DevcontainerFeatureBuilderKt")

package com.intellij.docker.agent.devcontainers.feautures

private val valueCharEscRegex = "([\\\\\"])".toRegex()

internal fun Map<String, String>.asDockerfileEnvs(): String {
  return map {
    "ENV ${it.key}=${wrapEnvValue(it.value)}"
  }.joinToString("\n")
}

private fun wrapEnvValue(value: String): String {
  return buildString {
    append('"')
    append(valueCharEscRegex.replace(value, "\\\\$1"))
    append('"')
  }
}
