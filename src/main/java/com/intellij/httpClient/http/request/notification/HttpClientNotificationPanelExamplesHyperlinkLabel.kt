/*
 * Builds a link that hands the action id "HTTPClient.OpenCollection" to the given runner when
 * clicked, and mirrors a shared boolean property in its look: true prefixes the text with an
 * asterisk and makes it bold, false restores the plain text.
 */
package com.intellij.httpClient.http.request.notification

import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.openapi.observable.properties.AtomicProperty
import com.intellij.ui.RelativeFont
import com.intellij.ui.components.ActionLink
import java.util.function.Consumer
import javax.swing.JComponent

class HttpClientNotificationPanelExamplesHyperlinkLabel(
  actionRunner: Consumer<String>,
  whatsNewNeededProperty: AtomicProperty<Boolean>,
  withIcon: Boolean = false,
) {
  private val actionText = RestClientBundle.message("http.request.open.requests.collection.action.toolbar")
  private val actionLink = ActionLink(actionText) { actionRunner.accept("HTTPClient.OpenCollection") }.also {
    it.toolTipText = RestClientBundle.message("action.HTTPClient.OpenCollection.text")
    if (withIcon) it.setDropDownLinkIcon()
  }

  /**
   * Delegates to the property, so each read sees its current value.
   */
  private var isWhatsNewNeeded by whatsNewNeededProperty

  init {
    whatsNewNeededProperty.afterChange { updateText() }
    // Applies the value held at construction, since the listener above reacts only to later
    // changes.
    updateText()
  }

  val component: JComponent
    get() = actionLink

  private fun updateText() {
    if (isWhatsNewNeeded) {
      actionLink.setText("*$actionText")
      RelativeFont.BOLD.install(actionLink)
    }
    else {
      actionLink.setText(actionText)
      RelativeFont.PLAIN.install(actionLink)
    }
  }
}
