/*
 * Coroutine block that only shows the combobox's original popup through superShowPopup; it ignores
 * the scope it receives and keeps no other state.
 */
package com.intellij.httpClient.http.request.notification

import kotlinx.coroutines.CoroutineScope

internal class HttpClientNotificationPanelV2EnvironmentChooserActionMyComboboxShowPopupClosure1x1(
  private val combobox: HttpClientNotificationPanelV2.EnvironmentChooserAction.MyCombobox,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    combobox.superShowPopup()
  }
}
