package com.intellij.ssh.ui

import com.intellij.openapi.project.Project

/**
 * The application's [SshPasswordPrompt]: an [SshLoginDialog] for each request. A server prompt shown in clear text is
 * taken as a one-time code.
 */
class DialogSshPasswordPrompt : SshPasswordPrompt {
  override fun handleRequest(project: Project?, request: SshPasswordPrompt.Request): String? =
    when (request) {
      is SshPasswordPrompt.Request.Password -> SshLoginDialog.askPassword(project, request.userHostPort)
      is SshPasswordPrompt.Request.Key -> SshLoginDialog.askPassphrase(project, request.userHostPort, request.privateKeyPath)
      is SshPasswordPrompt.Request.KeyboardInteractive ->
        if (request.echo) SshLoginDialog.askOtp(project, request.userHostPort, request.message)
        else SshLoginDialog.askTextInput(project, request.userHostPort, false) { label(request.message) }
    }
}
