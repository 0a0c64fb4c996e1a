/*
 * Playwright run settings can only be created through the nested Builder, because the constructor
 * is private; builder() copies an existing instance into a new Builder so it can be edited and
 * rebuilt.
 */
package com.intellij.aqua.runners.playwright.js

import com.intellij.aqua.runners.js.core.JsTestRunSettings
import com.intellij.aqua.runners.js.core.JsTestRunSettingsBuilder

class PlaywrightRunSettings private constructor(
  builder: Builder,
) : JsTestRunSettings<PlaywrightRunSettings>(builder) {

  override fun builder(): Builder = Builder.from(this)

  class Builder() : JsTestRunSettingsBuilder<PlaywrightRunSettings>() {

    override fun build(): PlaywrightRunSettings =
      PlaywrightRunSettings(this)

    companion object {
      fun from(settings: PlaywrightRunSettings): Builder = Builder().apply { copyFrom(settings) }
    }

    // Builds a new settings instance on every call so that the builder reuses the settings' own
    // string form.
    override fun toString(): String = build().toString()
  }
}
