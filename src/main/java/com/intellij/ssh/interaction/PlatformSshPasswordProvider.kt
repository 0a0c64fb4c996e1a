/*
 * Answers SSH authentication requests for one user, host and port, first from stored credentials
 * read through the getter functions and otherwise from an interactive prompt. A prompt is shown
 * only when the "ide.show.ssh.auth.prompt" registry flag is set, and for passphrases and passwords
 * also only when allowDialogs is true. The injected SshPasswordPrompt is used if given, else the
 * shared instance. Keyboard-interactive questions are asked one after another and build one answer
 * array.
 */
package com.intellij.ssh.interaction

import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.invokeAndWaitIfNeeded
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.ui.messages.MessagesService
import com.intellij.openapi.util.registry.Registry
import com.intellij.remote.RemoteCredentials
import com.intellij.ssh.SshBundle
import com.intellij.ssh.ui.SshPasswordPrompt
import com.intellij.ssh.ui.SshPasswordPrompt.Request
import com.intellij.ssh.ui.SshPasswordPrompt.UserHostPort
import com.intellij.util.text.nullize
import com.intellij.util.ui.UIUtil

import java.nio.file.Path
import java.nio.file.Paths

import org.jetbrains.annotations.Nls

class PlatformSshPasswordProvider @JvmOverloads constructor(
  private val host: String,
  private val port: Int,
  private val user: String,
  private val keyPathGetter: () -> String,
  private val keyPassphraseGetter: () -> String?,
  private val unixPasswordGetter: () -> String?,
  private val allowDialogs: Boolean = true,
  private val passwordPrompt: SshPasswordPrompt? = null
) : SshPasswordProvider {

  /**
   * Method references make every request read the current RemoteCredentials values, not values
   * captured at construction; a null user name becomes empty.
   */
  constructor(remoteCredentials: RemoteCredentials, allowDialogs: Boolean = true, passwordPrompt: SshPasswordPrompt? = null) : this(
    remoteCredentials.host,
    remoteCredentials.port,
    remoteCredentials.userName.orEmpty(),
    remoteCredentials::getPrivateKeyFile,
    remoteCredentials::getPassphrase,
    remoteCredentials::getPassword,
    allowDialogs,
    passwordPrompt
  )

  override fun getKeyPassphrase(privateKeyPath: Path, progressIndicator: ProgressIndicator?): String? {
    // nullize turns an empty stored path or passphrase into null, so empty strings count as
    // absent.
    val rememberedKeyPath = keyPathGetter().nullize()?.let { Paths.get(it) }
    val passphrase = keyPassphraseGetter().nullize()
    // The stored passphrase is reused only when it was saved for this exact key path.
    if (rememberedKeyPath == privateKeyPath && passphrase != null) {
      return passphrase
    }

    val showPrompt = allowDialogs && Registry.`is`("ide.show.ssh.auth.prompt")
    // With prompting off, the stored passphrase is returned whatever key it belongs to, or null if
    // none is stored.
    return if (showPrompt) {
      val passwordPromptToUse = passwordPrompt ?: SshPasswordPrompt.getInstance()
      passwordPromptToUse.handleRequest(null, Request.Key(UserHostPort(user, host, port), progressIndicator, privateKeyPath))
    }
    else passphrase
  }

  override fun getUnixPassword(progressIndicator: ProgressIndicator?): String? {
    val showPrompt = allowDialogs && Registry.`is`("ide.show.ssh.auth.prompt")
    val password = unixPasswordGetter().nullize()
    // A non-empty stored password always wins; the prompt is reached only when none is stored.
    return when {
      password == null && showPrompt -> {
        val passwordPromptToUse = passwordPrompt ?: SshPasswordPrompt.getInstance()
        passwordPromptToUse.handleRequest(null, Request.Password(UserHostPort(user, host, port), progressIndicator))
      }
      else -> password
    }
  }

  override fun getKeyboardInteractive(@Nls name: String,
                                      @Nls instruction: String,
                                      prompt: Array<out String>,
                                      echo: BooleanArray,
                                      progressIndicator: ProgressIndicator?): Array<String>? {
    // allowDialogs is not checked here; when the flag is off, a platform password dialog is shown
    // instead of the SSH prompt.
    val showPrompt = Registry.`is`("ide.show.ssh.auth.prompt")

    // The sequence is lazy, so takeWhile stops asking after the first null or empty answer; echo
    // must have at least as many entries as prompt. Example: three prompts with the second left
    // empty give a result of size 1, so null is returned.
    val result = prompt.asSequence().withIndex()
      .map { (index, question) ->
        if (showPrompt) {
          val passwordPromptToUse = passwordPrompt ?: SshPasswordPrompt.getInstance()
          passwordPromptToUse.handleRequest(null, Request.KeyboardInteractive(UserHostPort(user, host, port), progressIndicator,
                                                                              buildMessage(name, instruction, question), echo[index]))
        } else {
          // Runs the dialog on the UI thread and waits; ModalityState.any() lets it appear even
          // while another modal dialog is open.
          invokeAndWaitIfNeeded(ModalityState.any()) { showPasswordDialog(name, instruction, question) }
        }
      }
      .takeWhile { !it.isNullOrEmpty() }.filterNotNull().toList().toTypedArray()

    // every prompt must be answered, otherwise the whole request is cancelled
    return if (result.size == prompt.size) result else null
  }

  internal fun showPasswordDialog(@Nls name: String, @Nls instruction: String, @Nls question: String): String? =
    MessagesService.getInstance().showPasswordDialog(
      null,
      buildMessage(name, instruction, question),
      SshBundle.message("ssh.connection.dialog.title.user.host", user, host + ":" + port),
      UIUtil.getQuestionIcon(),
      null
    )

  @Nls
  internal fun buildMessage(@Nls name: String, @Nls instruction: String, @Nls question: String): String {
    // Parts are joined by blank lines, but the separator after the name is added only when the
    // name is non-empty. Example: name "N", instruction "", question "Q" gives "N\n\nQ"; name "",
    // instruction "I", question "Q" gives "I\n\nQ".
    var message = ""
    if (name.isNotEmpty()) message += name
    if (message.isNotEmpty()) message += "\n\n"
    if (instruction.isNotEmpty()) message += instruction
    if (instruction.isNotEmpty()) message += "\n\n"
    if (question.isNotEmpty()) message += question

    return message
  }
}
