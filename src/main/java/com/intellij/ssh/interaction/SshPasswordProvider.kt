package com.intellij.ssh.interaction

import com.intellij.openapi.progress.ProgressIndicator
import java.nio.file.Path

/**
 * Answers the secrets a session asks for while authenticating; null means none (the user cancelled).
 */
interface SshPasswordProvider {
  fun getKeyPassphrase(privateKeyPath: Path, progressIndicator: ProgressIndicator?): String?

  fun getUnixPassword(progressIndicator: ProgressIndicator?): String?

  /**
   * One answer per prompt, or null.
   */
  fun getKeyboardInteractive(name: String,
                             instruction: String,
                             prompt: Array<out String>,
                             echo: BooleanArray,
                             progressIndicator: ProgressIndicator?): Array<String>?
}
