package com.intellij.ml.llm.core.settings

import com.intellij.util.messages.Topic

/**
 * Called after an application-wide setting of the assistant changes.
 */
interface LLMSettingsListener {
  fun settingsChanged()

  companion object {
    val TOPIC: Topic<LLMSettingsListener> = Topic(LLMSettingsListener::class.java)
  }
}
