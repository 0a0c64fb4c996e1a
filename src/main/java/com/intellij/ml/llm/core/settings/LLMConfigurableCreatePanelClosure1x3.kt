/*
 * Row closure that applies howCompletelyDisableLink to the row it is given.
 */
package com.intellij.ml.llm.core.settings

import com.intellij.ml.llm.core.chat.ui.howCompletelyDisableLink
import com.intellij.ui.dsl.builder.Row

internal object LLMConfigurableCreatePanelClosure1x3 : (Row) -> Unit {
  override fun invoke(p1: Row) {
    p1.howCompletelyDisableLink()
  }
}
