package com.intellij.ssh

import com.intellij.CommonBundle
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.invokeAndWaitIfNeeded
import com.intellij.openapi.ui.messages.MessagesService
import com.intellij.remote.StrictHostKeyChecking
import com.intellij.util.ui.UIUtil
import java.util.Locale

/**
 * Always declines, so a changed key is refused without asking.
 */
private fun declineChangedHostKey(hostName: String?, keyType: String?, fingerprint: String?, path: String?) = false

private fun defaultAcceptChangedHostKey(hostName: String?, keyType: String?, fingerprint: String, path: String?): Boolean {
  val application = ApplicationManager.getApplication()
  // Showing a dialog with no application or in unit tests would block, so the call fails loudly
  // instead.
  return if (application == null || application.isUnitTestMode) {
    throw IllegalStateException("Should not be called. hostName = $hostName, keyType = $keyType, fingerprint = $fingerprint, path = $path")
  }
  else invokeAndWaitIfNeeded(ModalityState.any()) {
    val message = SshBundle.message("ssh.host.key.verifier.host.key.changed.dialog.message", keyType, fingerprint.trim(), path)
    yesOrNo(message)
  }
}

/**
 * Always declines, so an unknown host is refused without asking.
 */
private fun declineUnknownHostKey(hostName: String?, keyType: String?, fingerprint: String?, path: String?) = false

private fun defaultAcceptUnknownHostKey(hostName: String?, keyType: String?, fingerprint: String, path: String?): Boolean {
  val application = ApplicationManager.getApplication()
  return if (application == null || application.isUnitTestMode) {
    throw IllegalStateException("Should not be called. hostName = $hostName, keyType = $keyType, fingerprint = $fingerprint, path = $path")
  }
  else invokeAndWaitIfNeeded(ModalityState.any()) {
    val message = SshBundle.message(
      "ssh.host.key.verifier.host.key.unknown.dialog.message",
      hostName, keyType, fingerprint.trim())
    yesOrNo(message)
  }
}

private fun yesOrNo(message: String): Boolean {
  val service = MessagesService.getInstance()
  val title = SshBundle.message("ssh.connection.dialog.title")
  val options = arrayOf(CommonBundle.getOkButtonText(), CommonBundle.getCancelButtonText())
  val result = service.showMessageDialog(
    null,
    null,
    message,
    title,
    options,
    0,
    -1,
    UIUtil.getQuestionIcon(),
    null,
    false,
    null
  )
  // Only the first option, OK, counts as acceptance; Cancel and closing the dialog (-1) both
  // decline.
  return result == 0
}

/**
 * Lower-cases the enum name to give the form OpenSSH expects in its config option.
 */
val StrictHostKeyChecking.openSshConfigOption get() = this.name.toLowerCase(Locale.getDefault())
