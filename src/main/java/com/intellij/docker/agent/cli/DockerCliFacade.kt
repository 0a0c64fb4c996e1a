/*
 * Supplies Docker or general CLI wrappers for an executable path.
 */
package com.intellij.docker.agent.cli

interface DockerCliFacade {
  fun docker(exePath: String?): DockerCli

  fun docker(): DockerCli = docker(null)

  fun general(exePath: String): Cli
}
