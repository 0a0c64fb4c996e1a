/*
 * Function object that asks HttpClientEnvironmentsProvider for the given PSI file's environments
 * and wraps them in HttpClientNotificationPanelV2SlowData; nothing is cached, so each invoke call
 * runs the provider again.
 */
package com.intellij.httpClient.http.request.notification

import com.intellij.httpClient.http.request.environment.HttpClientEnvironmentsProvider
import com.intellij.psi.PsiFile

internal class HttpClientNotificationPanelV2EnvironmentChooserActionMyComboboxShowPopupSlowDataClosure1x1(
  private val file: PsiFile,
) : () -> HttpClientNotificationPanelV2SlowData {
  override fun invoke(): HttpClientNotificationPanelV2SlowData {
    val environments = HttpClientEnvironmentsProvider.provideEnvironments(file)
    return HttpClientNotificationPanelV2SlowData(environments)
  }
}
