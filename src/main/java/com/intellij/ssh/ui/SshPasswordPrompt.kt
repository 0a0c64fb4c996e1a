/*
 * Defines how authentication asks the user for a secret. Each request kind carries the user, host
 * and port, plus an optional progress indicator. Callers obtain the implementation as an
 * application service through getInstance.
 */
package com.intellij.ssh.ui

import com.intellij.openapi.components.service
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import java.nio.file.Path

/**
 * Asks the user for a secret during authentication; null means cancelled.
 */
interface SshPasswordPrompt {
  fun handleRequest(project: Project?, request: Request): String?

  data class UserHostPort(val user: String, val host: String, val port: Int)

  /**
   * Sealed, so a handler can switch over the three kinds with an exhaustive `when` and no else
   * branch.
   */
  sealed class Request {
    abstract val userHostPort: UserHostPort
    abstract val progressIndicator: ProgressIndicator?

    data class Password(override val userHostPort: UserHostPort, override val progressIndicator: ProgressIndicator?) : Request()

    data class Key(override val userHostPort: UserHostPort, override val progressIndicator: ProgressIndicator?, val privateKeyPath: Path) : Request()

    // echo is true when the server allows the answer to be shown; the dialog-based handler then
    // treats the prompt as a one-time code.
    data class KeyboardInteractive(override val userHostPort: UserHostPort,
                                   override val progressIndicator: ProgressIndicator?,
                                   val message: String,
                                   val echo: Boolean) : Request()
  }

  companion object {
    /**
     * Looks the implementation up as an application-level service, so all projects share one
     * prompt handler.
     */
    @JvmStatic
    fun getInstance(): SshPasswordPrompt = service()
  }
}
