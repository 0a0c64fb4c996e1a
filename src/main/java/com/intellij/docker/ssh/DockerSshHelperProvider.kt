/*
 * Provides a per-project service that returns a DockerSshHelper for a given SSH configuration;
 * getInstance returns null when the project has no such service registered.
 */
package com.intellij.docker.ssh

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.serviceOrNull
import com.intellij.openapi.project.Project
import com.intellij.ssh.config.unified.SshConfig

interface DockerSshHelperProvider : Disposable {
  fun getSshHelper(sshConfig: SshConfig): DockerSshHelper

  companion object {
    fun getInstance(project: Project): DockerSshHelperProvider? = project.serviceOrNull()
  }
}
