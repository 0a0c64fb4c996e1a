package com.intellij.httpClient.http.request.notification

import com.intellij.httpClient.http.request.environment.HttpClientEnvironmentsProvider
import com.intellij.openapi.util.Key

/**
 * The environments of a file, looked up off the UI thread before the environment popup opens and
 * kept on the combo button under [Cache].
 */
internal class HttpClientNotificationPanelV2SlowData(val environments: HttpClientEnvironmentsProvider.EnvironmentsSearchResult) {
  companion object {
    val Cache: Key<HttpClientNotificationPanelV2SlowData> = Key.create("HttpClient.NotificationPanelV2.SlowData")
  }
}
