package com.intellij.ml.llm.core.chat.ui

import com.intellij.util.ui.UIUtil
import java.awt.Color

/**
 * Colours of the assistant's own texts, taken from the current look and feel.
 */
object AIAssistantColors {
  val hintTextForeground: Color
    get() = UIUtil.getContextHelpForeground()

  val statusTextForeground: Color
    get() = UIUtil.getContextHelpForeground()

  val emptyStateForeground: Color
    get() = UIUtil.getLabelDisabledForeground()
}
