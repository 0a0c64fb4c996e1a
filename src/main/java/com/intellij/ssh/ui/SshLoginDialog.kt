/*
 * Shows a modal dialog asking for one SSH login secret, with a masked or visible input field
 * chosen by echo. Each ask* factory builds the dialog from a content lambda that lays out rows
 * around the shared input field. show runs creation and display on the UI thread and blocks the
 * caller until the user answers. An OK with empty text gives null, the same as cancel.
 */
package com.intellij.ssh.ui

import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.invokeAndWaitIfNeeded
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ssh.SshBundle
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.panel
import java.nio.file.Path
import javax.swing.Box
import javax.swing.JComponent
import javax.swing.JPasswordField
import javax.swing.JTextArea
import javax.swing.JTextField

/**
 * Asks for one secret of an SSH login: a password, a key passphrase, a one-time code or the answer to a server prompt.
 * An empty answer skips the step (null).
 */
class SshLoginDialog private constructor(
  project: Project?,
  val userHostPort: SshPasswordPrompt.UserHostPort,
  title: String,
  echo: Boolean,
  private val content: (SshLoginDialog, JTextField) -> JComponent,
) : DialogWrapper(project) {
  /**
   * askOtp passes echo true and gets a visible field; password and passphrase prompts get a masked
   * JPasswordField.
   */
  private val inputField: JTextField = if (echo) JTextField() else JPasswordField()

  /**
   * This block runs after inputField is assigned, which matters because init() builds the center
   * panel, and the content lambda uses the field.
   */
  init {
    this.title = title
    init()
  }

  override fun createCenterPanel(): JComponent = content(this, inputField)

  override fun getPreferredFocusedComponent(): JComponent = inputField

  /**
   * The text area is non-editable, wrapped at 40 columns and transparent, so long server text
   * reads like a multi-line label.
   */
  internal fun readOnlyTextArea(row: Row, text: String) {
    row.cell(JTextArea(text).apply {
      isEditable = false
      lineWrap = true
      wrapStyleWord = true
      isOpaque = false
      columns = 40
    })
  }

  /**
   * An empty row with a 400-pixel strut keeps the dialog from shrinking below that width.
   */
  internal fun horizontalStrictSpace(panel: Panel) {
    panel.row { cell(Box.createHorizontalStrut(STRICT_WIDTH) as JComponent) }
  }

  /**
   * showAndGet() is true only on OK; then "" maps to null, while "123" is returned as is.
   */
  private fun showAndGetAnswer(): String? =
    if (showAndGet()) inputField.text.takeIf { it.isNotEmpty() } else null

  companion object {
    private const val STRICT_WIDTH = 400

    @JvmStatic
    fun askPassword(project: Project?, userHostPort: SshPasswordPrompt.UserHostPort): String? = show {
      // Masked input, followed by three prompt rows and the width strut.
      SshLoginDialog(project, userHostPort, SshBundle.message("ssh.connection.dialog.title"), false) { dialog, inputField ->
        panel {
          row(SshLoginDialogPasswordPanelInlinedTextInputPanelClosure1x1(dialog))
          row(SshLoginDialogPasswordPanelInlinedTextInputPanelClosure1x2())
          row(SshLoginDialogPasswordPanelInlinedTextInputPanelClosure1x3(inputField))
          dialog.horizontalStrictSpace(this)
        }
      }
    }

    @JvmStatic
    fun askPassphrase(project: Project?, userHostPort: SshPasswordPrompt.UserHostPort, keyFilePath: Path): String? = show {
      SshLoginDialog(project, userHostPort, SshBundle.message("ssh.connection.dialog.title"), false) { dialog, inputField ->
        panel(SshLoginDialogPassphrasePanelInlinedTextInputPanelClosure(dialog, inputField, keyFilePath, dialog))
      }
    }

    @JvmStatic
    fun askOtp(project: Project?, userHostPort: SshPasswordPrompt.UserHostPort, prompt: String): String? = show {
      // echo is true, so a one-time code stays readable while typed.
      SshLoginDialog(project, userHostPort, SshBundle.message("ssh.connection.dialog.title"), true) { dialog, inputField ->
        panel(SshLoginDialogOtpPanelInlinedTextInputPanelClosure(dialog, inputField, dialog, prompt))
      }
    }

    @JvmStatic
    fun askTextInput(project: Project?, userHostPort: SshPasswordPrompt.UserHostPort, echo: Boolean, promptBuilder: Row.() -> Unit): String? = show {
      // The caller chooses masking. promptBuilder fills the middle row with the server's prompt.
      SshLoginDialog(project, userHostPort, SshBundle.message("ssh.connection.dialog.title"), echo) { dialog, inputField ->
        panel {
          row(SshLoginDialogTextInputPanelClosure1x1(dialog))
          row(SshLoginDialogTextInputPanelClosure1x2(promptBuilder))
          row(SshLoginDialogTextInputPanelClosure1x3(inputField))
          dialog.horizontalStrictSpace(this)
        }
      }
    }

    /**
     * Creating the dialog inside the lambda builds the Swing components on the event thread.
     * ModalityState.any() lets the dialog appear even while another modal dialog or progress is
     * showing.
     */
    private fun show(dialog: () -> SshLoginDialog): String? = invokeAndWaitIfNeeded(ModalityState.any()) { dialog().showAndGetAnswer() }
  }
}
