/*
 * Acts as a Kotlin UI DSL builder function: when invoked on a Panel it adds the two rows and
 * stores the second row's placeholder on the content object, so the content must be built before
 * this runs and can fill that placeholder later.
 */
package com.intellij.ml.llm.core.chat.ui.statusbar

import com.intellij.ml.llm.LLMBundle
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.util.ui.JBUI

// Builds the balloon layout: a title row with the toolbar, then a placeholder row
internal class AIAssistantStatusBarBalloonContentPanelClosure(
  private val content: AIAssistantStatusBarBalloonContent,
) : (Panel) -> Unit {
  override fun invoke(panel: Panel) {
    panel.row {
      label(LLMBundle.message("statusbar.balloon.title")).gap(RightGap.SMALL).bold()
        .applyToComponent(AIAssistantStatusBarBalloonContentPanelClosure1x1x1)
      cell(content.toolbar.component).align(AlignX.RIGHT).applyToComponent {
        // Clears opacity and border so the toolbar blends into the balloon's own fill colour.
        isOpaque = false
        border = JBUI.Borders.empty()
      }
    }
    panel.row {
      content.placeholder = placeholder()
    }
  }
}
