/*
 * Suspending callback for the environment combobox popup. It computes slow data for the given PSI
 * file inside a read action, stores the result on the combobox as a client property, then switches
 * to the EDT to run the follow-up step with the combobox.
 */
package com.intellij.httpClient.http.request.notification

import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.readAction
import com.intellij.psi.PsiFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class HttpClientNotificationPanelV2EnvironmentChooserActionMyComboboxShowPopupClosure(
  private val combobox: HttpClientNotificationPanelV2.EnvironmentChooserAction.MyCombobox,
  private val file: PsiFile,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // slow data is computed under a read action, then the popup is updated on the EDT
    val slowData: HttpClientNotificationPanelV2SlowData =
      readAction(HttpClientNotificationPanelV2EnvironmentChooserActionMyComboboxShowPopupSlowDataClosure1x1(file))
    combobox.putClientProperty(HttpClientNotificationPanelV2SlowData.Cache, slowData)

    // withContext suspends until the EDT block finishes, so invoke returns only after that step
    // completes.
    withContext(Dispatchers.EDT, HttpClientNotificationPanelV2EnvironmentChooserActionMyComboboxShowPopupClosure1x1(combobox))
  }
}
