package com.intellij.docker.agent.util

/**
 * The PTY settings a local `docker compose` process keeps: console mode and the initial size.
 */
data class DockerComposeLocalPtyOptions(
  val consoleMode: Boolean,
  val initialColumns: Int,
  val initialRows: Int,
)

/**
 * Console mode is off, as for a PTY that is not a local console.
 */
fun defaultDockerComposePtyOptions(initialColumns: Int, initialRows: Int): DockerComposeLocalPtyOptions =
  DockerComposeLocalPtyOptions(false, initialColumns, initialRows)
