/*
 * Holds Cypress run settings that are built through a nested Builder. build() turns the builder's
 * state into settings, and builder() goes back the other way by filling a new Builder through
 * copyFrom, so edits are made on a separate builder.
 */
package com.intellij.aqua.runners.cypress

import com.intellij.aqua.runners.js.core.JsTestRunSettings
import com.intellij.aqua.runners.js.core.JsTestRunSettingsBuilder

class CypressRunSettings private constructor(builder: Builder) : JsTestRunSettings<CypressRunSettings>(builder) {
  override fun builder(): Builder {
    return Builder.from(this)
  }

  class Builder : JsTestRunSettingsBuilder<CypressRunSettings>() {
    /**
     * Default for new builders only: readXml overwrites it with the stored value or an empty
     * string.
     */
    override var cliOptions: String = "-q"

    override fun build(): CypressRunSettings {
      return CypressRunSettings(this)
    }

    /**
     * Builds a whole settings object on each call, so the text matches what the built settings
     * would print.
     */
    override fun toString(): String {
      return build().toString()
    }

    companion object {
      fun from(settings: CypressRunSettings): Builder {
        return Builder().apply {
          copyFrom(settings)
        }
      }
    }
  }
}
