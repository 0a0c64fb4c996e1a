package com.intellij.ml.llm.core.chat.ui.chat

import java.awt.Dimension

val AI_ASSISTANT_INPUT_LEFT = "AIAssistantInputLeft"

/**
 * Declared private and not read within this file.
 */
private const val MAX_TOKENS_COUNT: Int = 8192

@JvmField
internal val MINIMUM_BUTTON_SIZE: Dimension = Dimension(20, 20)
