package com.intellij.swagger.core.settings

import com.intellij.util.messages.Topic

/**
 * Told when the OpenAPI settings page is applied.
 */
interface SwSettingsChangedListener {
  fun settingsChanged(settings: SwaggerSettings)

  companion object {
    @JvmField
    val TOPIC: Topic<SwSettingsChangedListener> = Topic.create("OpenAPI settings changed", SwSettingsChangedListener::class.java)
  }
}
