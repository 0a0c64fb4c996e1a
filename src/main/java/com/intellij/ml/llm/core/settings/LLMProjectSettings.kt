/*
 * Persisted project state with one flag, saved as "turned_on" and defaulting to true.
 */
package com.intellij.ml.llm.core.settings

import com.intellij.openapi.components.BaseState
import com.intellij.util.xmlb.annotations.OptionTag

@Suppress("PropertyName")
class LLMProjectSettings : BaseState() {
  @get:OptionTag("turned_on")
  var isTurnedOn: Boolean by property(true)
}
