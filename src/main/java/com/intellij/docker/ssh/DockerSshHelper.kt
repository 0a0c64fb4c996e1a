package com.intellij.docker.ssh

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.openapi.Disposable
import com.intellij.ssh.process.SshProcess
import com.intellij.util.PathMappingSettings
import java.util.concurrent.CompletableFuture

/**
 * Runs commands over an SSH connection and maps local paths to remote ones.
 */
interface DockerSshHelper : Disposable {

  fun getMapper(): PathMappingSettings
  /**
   * Starting is asynchronous, so the process is delivered through the returned future.
   */
  fun startProcess(commandLine: GeneralCommandLine): CompletableFuture<SshProcess<*>>
}
