/*
 * Builds the out-of-prompts view inside the disabled-panel frame: an error icon, a message, a
 * muted hint with a support link, and a refresh button. The hint is bound to QuotaManager's
 * lastRefill through panelScope, so its day count is recomputed whenever that value changes.
 * Refresh asks QuotaManager to schedule a quota refresh and disables itself briefly.
 */
package com.intellij.ml.llm.core.chat.ui

import com.intellij.ide.BrowserUtil
import com.intellij.icons.AllIcons
import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.core.quota.QuotaManager
import com.intellij.openapi.application.EDT
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.gridLayout.UnscaledGaps
import com.intellij.util.ui.JBUI
import javax.swing.JButton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.time.Duration.Companion.seconds

class AIAssistantOutOfPromptsPanel(project: Project) : AIAssistantDisabledBasePanel(project) {
  private val supportFormUrl = "https://jb.gg/ai-assistant/limit-reached"

  override fun Panel.createCenterContent() {
    row { icon(AllIcons.General.ErrorDialog).align(AlignX.CENTER).customize(UnscaledGaps(bottom = 2)) }
    row { text(LLMBundle.message("panel.out.of.prompts")).align(AlignX.FILL) }
    row {
      // The action ignores which link was clicked, so any hyperlink in the hint opens the support
      // form.
      text("", action = { BrowserUtil.browse(supportFormUrl) })
        .bindText(panelScope, QuotaManager.getInstance().lastRefill) {
          LLMBundle.message("panel.out.of.prompts.comment", AIAssistantUIUtil.getRefillInDays(it))
        }
        .align(AlignX.FILL)
        .applyToComponent {
          foreground = JBUI.CurrentTheme.ContextHelp.FOREGROUND
        }
        .component
    }.bottomGap(BottomGap.SMALL)
    row {
      // lateinit lets the click handler refer to the button that button() is still creating.
      lateinit var btnRefresh: JButton
      btnRefresh = button(LLMBundle.message("panel.out.of.prompts.refresh"), {
        btnRefresh.isEnabled = false
        // the button becomes clickable again two seconds later
        panelScope.launch {
          delay(2.seconds)
          // Swing state is changed on the EDT, whichever dispatcher panelScope runs on.
          withContext(Dispatchers.EDT) {
            btnRefresh.isEnabled = true
          }
        }
        QuotaManager.getInstance().scheduleRefresh()
      }).align(AlignX.CENTER).component
    }
  }
}
