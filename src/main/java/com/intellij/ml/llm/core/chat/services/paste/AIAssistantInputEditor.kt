package com.intellij.ml.llm.core.chat.services.paste

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.Key

/**
 * Marks the editor of the chat input, so that pasting into it can wrap code in Markdown ticks.
 */
val AI_ASSIST_INPUT_KEY: Key<Boolean> = Key.create("AIAssistant.Input")

/**
 * Length of the closing ticks of the last wrapped paste (3 for a fence, 1 for inline code), or -1 when none is pending.
 */
val TICKS_LEN_KEY: Key<Int> = Key.create("AIAssistant.Paste.TicksLength")

val Editor.isAIAssistInput: Boolean
  get() = getUserData(AI_ASSIST_INPUT_KEY) == true
