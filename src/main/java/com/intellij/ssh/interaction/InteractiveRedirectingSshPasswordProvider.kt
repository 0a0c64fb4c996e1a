/*
 * Forwards key-passphrase and unix-password requests straight to the delegate and only inspects
 * keyboard-interactive requests. Each such request is either rerouted to the delegate's unix
 * password or passed on whole, so the delegate's stored password can answer a PAM password prompt.
 */
package com.intellij.ssh.interaction

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.ssh.isPamUnixPasswordPrompted

import java.nio.file.Path
import java.util.Base64

import kotlin.text.Charsets

/**
 * Wraps another [SshPasswordProvider].
 *
 * A keyboard-interactive request with a single prompt that PAM uses to ask for the unix password
 * is answered with the delegate's unix password. All other requests go to the delegate unchanged.
 */
class InteractiveRedirectingSshPasswordProvider(private val delegate: SshPasswordProvider) : SshPasswordProvider {
  override fun getKeyPassphrase(privateKeyPath: Path, progressIndicator: ProgressIndicator?): String? =
    delegate.getKeyPassphrase(privateKeyPath, progressIndicator)

  override fun getUnixPassword(progressIndicator: ProgressIndicator?): String? =
    delegate.getUnixPassword(progressIndicator)

  override fun getKeyboardInteractive(name: String,
                                      instruction: String,
                                      prompt: Array<out String>,
                                      echo: BooleanArray,
                                      progressIndicator: ProgressIndicator?): Array<String>? {
    // singleOrNull yields null for zero prompts or for two or more, and the trailing elvis then
    // makes those requests go to the delegate unchanged.
    val isUnixPassword = prompt.singleOrNull()?.let { s ->
      val treated = isPamUnixPasswordPrompted(s)
      if (LOG.isDebugEnabled) {
        // The prompt is also logged as base64 of its UTF-8 bytes, so invisible or non-ASCII
        // characters that affect the match can be told apart in the log.
        val base64prompt = Base64.getEncoder().encodeToString(s.toByteArray(Charsets.UTF_8))
        val rule = if (treated) "treated" else "NOT treated"
        LOG.debug("Password prompt `$s` (base64 utf8 $base64prompt) is $rule as unix password")
      }
      treated
    } ?: false

    return if (isUnixPassword) {
      // When the delegate has no unix password, the answer is null and the request is not retried
      // through the delegate's keyboard-interactive path.
      delegate.getUnixPassword(progressIndicator)?.let {
        arrayOf(it)
      }
    } else {
      delegate.getKeyboardInteractive(name, instruction, prompt, echo, progressIndicator)
    }
  }

  companion object {
    private val LOG: Logger = logger<InteractiveRedirectingSshPasswordProvider>()
  }
}
