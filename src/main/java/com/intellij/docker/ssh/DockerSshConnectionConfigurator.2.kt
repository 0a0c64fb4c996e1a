package com.intellij.docker.ssh

import com.intellij.docker.utils.ExternalToolException
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.remote.AuthType
import com.intellij.ssh.ConnectionBuilder
import com.intellij.ssh.config.unified.SshConfig
import com.intellij.ssh.connectionBuilder
import java.util.concurrent.TimeUnit

/**
 * Only key-pair auth is accepted. Any connection failure is rethrown as ExternalToolException,
 * keeping the original message and cause.
 */
internal fun SshConfig.testConnection() {
  if (authType != AuthType.KEY_PAIR) {
    throw IllegalArgumentException("Only key-pair ssh auth type is supported for docker connections.")
  }
  try {
    // The connection attempt is bounded to 5 seconds.
    this.toConnectionBuilder().connect(5, TimeUnit.SECONDS)
  }
  catch (e: Exception) {
    throw ExternalToolException(e.message, e)
  }
}

private fun SshConfig.toConnectionBuilder(project: Project? = null,
                                          progressIndicator: ProgressIndicator? = null): ConnectionBuilder {
  val credentials = this.copyToCredentials()
  val connectionBuilder = credentials.connectionBuilder(project, progressIndicator)
  return connectionBuilder
}
