/*
 * Application service deciding whether What's New should still be shown, by comparing a stored
 * version number with CURRENT_VERSION and requiring the What's New file. Dismissing it stores
 * CURRENT_VERSION and publishes false on TOPIC to listeners such as the property factory.
 */
package com.intellij.httpClient.http.request.notification

import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread
import com.intellij.util.messages.Topic

@Service
class HttpClientNotificationWhatsNewService {

  companion object {
    @JvmStatic
    fun getInstance(): HttpClientNotificationWhatsNewService =
      ApplicationManager.getApplication().getService(HttpClientNotificationWhatsNewService::class.java)

    val TOPIC = Topic(
      "HTTP_CLIENT_NOTIFICATION_WHATS_NEW_SERVICE_TOPIC",
      HttpClientNotificationWhatsNewService.Listener::class.java
    )

    @get:RequiresBackgroundThread
    @JvmStatic
    internal val whatsNewNeededPropertyFactory: HttpClientWhatsNeededPropertyFactory
      get() = HttpClientWhatsNeededPropertyFactory()
  }

  fun isWhatsNewNeeded(): Boolean =
    PropertiesComponent.getInstance().getInt(PROPERTY_NAME, 0) < CURRENT_VERSION && hasWhatsNewFile()

  fun whatsNewIsNotNeededAnymore() {
    PropertiesComponent.getInstance().setValue(PROPERTY_NAME, CURRENT_VERSION, 0)
    ApplicationManager.getApplication().messageBus.syncPublisher(TOPIC).whatsNewStatusChanged(false)
  }

  interface Listener {
    fun whatsNewStatusChanged(newStatus: Boolean)
  }
}
