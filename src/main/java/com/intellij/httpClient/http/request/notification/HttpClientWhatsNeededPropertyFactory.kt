/*
 * Hands out one shared Boolean property for What's New status, seeded from the service when the
 * factory is built. Each create call with a valid editor subscribes to TOPIC for that editor's
 * lifetime and applies updates through invokeLater.
 */
package com.intellij.httpClient.http.request.notification

import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.observable.properties.AtomicProperty

class HttpClientWhatsNeededPropertyFactory internal constructor() {
  private val property: AtomicProperty<Boolean> =
    AtomicProperty(HttpClientNotificationWhatsNewService.getInstance().isWhatsNewNeeded())

  fun create(fileEditor: FileEditor): AtomicProperty<Boolean> {
    // An invalid editor gets the property without a subscription, so its value won't follow later
    // changes.
    if (fileEditor.isValid) {
      ApplicationManager.getApplication().messageBus.connect(fileEditor)
        .subscribe(HttpClientNotificationWhatsNewService.TOPIC, object : HttpClientNotificationWhatsNewService.Listener {
          override fun whatsNewStatusChanged(newStatus: Boolean) {
            invokeLater {
              property.set(newStatus)
            }
          }
        })
    }
    return property
  }
}
