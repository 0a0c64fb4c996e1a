/*
 * Common base for AI Assistant panels: a BorderLayout JPanel that owns a coroutine scope for its
 * lifetime and can move focus to the component chosen by its subclass.
 */
package com.intellij.ml.llm.core.chat.ui

import com.intellij.ml.llm.core.chat.services.AIAssistantServiceScope
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.IdeFocusManager
import com.intellij.util.childScope
import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JPanel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

/**
 * Base class for AI Assistant panels
 */
abstract class AIAssistantBasePanel(protected val project: Project) : JPanel(BorderLayout()) {
  /**
   * A child of the project-wide service scope, so cancelling it in dispose stops only this panel's
   * jobs.
   */
  val panelScope: CoroutineScope = AIAssistantServiceScope.getScope(project).childScope()

  fun focusDefaultComponent() {
    val defaultComponent = getDefaultComponent() ?: return
    val focusManager = IdeFocusManager.getInstance(project)

    // Waits until pending focus changes settle, so the request is not overridden by them.
    focusManager.doWhenFocusSettlesDown { focusManager.requestFocus(defaultComponent, true) }
  }

  abstract fun getDefaultComponent(): JComponent?

  open fun dispose() {
    panelScope.cancel()
  }
}
