/*
 * Hosts the OAuth2 handler's embedded browser component in a compact 800x800 dialog that gives the
 * browser focus when it opens.
 */
package com.intellij.httpClient.http.request.authentication.oauth2

import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.util.ui.JBDimension
import java.awt.Dimension
import javax.swing.JComponent

internal class BrowserDialog(
  private val handler: HttpClientOAuth2Handler,
  project: Project,
  modalityState: DialogWrapper.IdeModalityType,
) : DialogWrapper(project, null, false, modalityState, false) {

  init {
    setTitle(RestClientBundle.message("http.client.auth.browser.dialog.title"))
    // Being non-modal, show() returns at once, so callers learn that the dialog closed through its
    // disposable rather than from show().
    setModal(false)
    init()
  }

  override fun getStyle(): DialogStyle = DialogStyle.COMPACT

  override fun getInitialSize(): Dimension = JBDimension(800, 800)

  override fun createCenterPanel(): JComponent = handler.browser.component

  override fun getPreferredFocusedComponent(): JComponent = handler.browser.component
}
