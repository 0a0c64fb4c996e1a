/*
 * Message-bus topic whose settingsChanged is published after the project settings page applies
 * changes.
 */
package com.intellij.ml.llm.core.settings

import com.intellij.util.messages.Topic

interface LLMProjectSettingsListener {
  fun settingsChanged()

  companion object {
    val TOPIC: Topic<LLMProjectSettingsListener> = Topic(LLMProjectSettingsListener::class.java)
  }
}
