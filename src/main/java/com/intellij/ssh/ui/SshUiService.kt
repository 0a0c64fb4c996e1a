/*
 * An application service that asks for a password in a dialog and returns it wrapped as
 * credentials. When asked to, it also saves the password to the password safe. Callers reach the
 * single instance through getInstance.
 */
package com.intellij.ssh.ui

import com.intellij.credentialStore.CredentialAttributes
import com.intellij.credentialStore.Credentials
import com.intellij.ide.passwordSafe.PasswordSafe
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.invokeAndWaitIfNeeded
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.messages.MessagesService
import com.intellij.util.ui.UIUtil
import javax.swing.JComponent

/**
 * Dialogs of the SSH support.
 */
@Service
class SshUiService {
  /**
   * Asks for a password; a given one is stored under [attributes] when [remember] is set. Null when cancelled.
   */
  fun askCredentials(project: Project?,
                     title: String,
                     message: String,
                     attributes: CredentialAttributes,
                     remember: Boolean,
                     showUserName: Boolean,
                     checkPasswordNotEmpty: Boolean,
                     parentComponent: JComponent?): CredentialsResult? {
    // The dialog runs on the UI thread while the caller waits. ModalityState.any() lets it show
    // even while another modal dialog is open. A cancelled dialog yields null, and the elvis then
    // returns null.
    val password = invokeAndWaitIfNeeded(ModalityState.any()) {
      MessagesService.getInstance().showPasswordDialog(project, message, title, UIUtil.getQuestionIcon(), null)
    } ?: return null
    // An empty password is treated like a cancel only when checkPasswordNotEmpty is set. In that
    // case nothing is stored.
    if (checkPasswordNotEmpty && password.isEmpty()) return null
    // No user name is asked for, so the credentials carry only the password.
    val credentials = Credentials(null, password)
    // The password is stored before returning, so it stays remembered whatever the caller does
    // with the result.
    if (remember) PasswordSafe.getInstance().set(attributes, credentials)
    return CredentialsResult(credentials)
  }

  class CredentialsResult(val credentials: Credentials)

  companion object {
    @JvmStatic
    fun getInstance(): SshUiService = service()
  }
}
