// Stand-in for the host platform's agreement dialog builder: the agreement text, an "I have read" check box and accept/decline buttons, in a plain Swing dialog.
package com.intellij.ide.gdpr

import com.intellij.openapi.ui.DialogWrapper
import java.awt.BorderLayout
import javax.swing.AbstractAction
import javax.swing.Action
import javax.swing.JCheckBox
import javax.swing.JComponent
import javax.swing.JEditorPane
import javax.swing.JPanel
import javax.swing.JScrollPane

/**
 * focusToAcceptButton does nothing here, where the platform's moves focus to the accept button;
 * exitOnCancel and useRtfPane are stored but never read, so neither changes this dialog.
 */
class AgreementUi : DialogWrapper(null) {
  private var htmlText = ""
  private var checkBox: JCheckBox? = null
  private var declineAction: Action? = null
  private var acceptAction: Action? = null
  var exitOnCancel: Boolean = true
  var useRtfPane: Boolean = true

  fun setHtmlText(text: String): AgreementUi = apply { htmlText = text }

  fun declineButton(text: String, action: (DialogWrapper) -> Unit): AgreementUi = apply {
    declineAction = object : AbstractAction(text) {
      override fun actionPerformed(e: java.awt.event.ActionEvent?) = action(this@AgreementUi)
    }
  }

  fun acceptButton(text: String, isEnabled: Boolean, action: (DialogWrapper) -> Unit): AgreementUi = apply {
    acceptAction = object : AbstractAction(text) {
      override fun actionPerformed(e: java.awt.event.ActionEvent?) = action(this@AgreementUi)
    }.also { it.isEnabled = isEnabled }
  }

  fun checkBox(text: String, action: (JCheckBox) -> Unit): AgreementUi = apply {
    checkBox = JCheckBox(text).also { box -> box.addActionListener { action(box) } }
  }

  fun enableAcceptButton(enabled: Boolean): AgreementUi = apply { acceptAction?.isEnabled = enabled }

  fun focusToAcceptButton(): AgreementUi = this

  override fun createCenterPanel(): JComponent = JPanel(BorderLayout()).apply {
    add(JScrollPane(JEditorPane("text/html", htmlText).apply { isEditable = false }), BorderLayout.CENTER)
    checkBox?.let { add(it, BorderLayout.SOUTH) }
  }

  override fun createActions(): Array<Action> = listOfNotNull(declineAction, acceptAction).toTypedArray()
}
