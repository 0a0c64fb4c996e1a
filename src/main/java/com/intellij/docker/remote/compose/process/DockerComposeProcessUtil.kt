/*
 * Bridges compose command lines and the compose service client: one method rebuilds a run
 * subcommand as a service run command, the other looks up a container of the runtime by name or id
 * and fails when there is none.
 */
package com.intellij.docker.remote.compose.process

import com.intellij.docker.agent.compose.beans.DockerComposePort
import com.intellij.docker.compose.cli.DockerComposeCliCmd
import com.intellij.docker.compose.cli.DockerComposeRunCmd
import com.intellij.docker.compose.service.DockerComposeServiceClient
import com.intellij.docker.compose.service.commands.ComposeServiceRunCmd
import com.intellij.docker.remoteRunRuntime.RemoteDockerApplicationRuntime
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime
import com.intellij.execution.ExecutionException
import com.intellij.execution.target.PtyOptions

object DockerComposeProcessUtil {
  /**
   * A `run` of the service from a compose command line: its `run` options are kept (`--rm` removes the container once
   * the process exits), the ports are published, and with no PTY none is allocated (`-T`).
   */
  @JvmStatic
  fun createComposeServiceCmd(serviceClient: DockerComposeServiceClient,
                              dockerComposeCliCmd: DockerComposeCliCmd,
                              publishPorts: List<DockerComposePort>,
                              ptyOptions: PtyOptions?): ComposeServiceRunCmd {
    // Any other subcommand, or none, throws IllegalArgumentException before anything is built.
    val runCmd = dockerComposeCliCmd.subCmd as? DockerComposeRunCmd
                 ?: throw IllegalArgumentException("Not a run command: ${dockerComposeCliCmd.subCmd?.command}")
    val runOptions = ArrayList<String>()
    var remove = false
    // Each option is a flag with an optional value; example: --rm, -e A=1 and --no-deps give
    // remove true and run options -e, A=1, --no-deps.
    for ((flag, value) in runCmd.options) {
      if (flag == "--rm") {
        remove = true
        continue
      }
      runOptions.add(flag)
      if (value != null) runOptions.add(value)
    }
    // The check keeps a -T already in the line from being added twice.
    if (ptyOptions == null && "-T" !in runOptions) runOptions.add("-T")
    return serviceClient.runServiceCmd()
      .withRemove(remove)
      .withRunOptions(runOptions)
      .withPorts(publishPorts)
  }

  /**
   * Null from the lookup becomes an ExecutionException.
   */
  @JvmStatic
  fun getDockerComposeContainer(dockerRuntime: RemoteDockerRuntime, containerNameOrId: String): RemoteDockerApplicationRuntime =
    dockerRuntime.findContainerByNameOrId(containerNameOrId)
    ?: throw ExecutionException("Container $containerNameOrId not found")
}
