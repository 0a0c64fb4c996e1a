/*
 * Runs an action as if a Swing component, such as a toolbar button, triggered it. The action event
 * is built from the component's data context. The action is performed only when its update check
 * passes and the component is enabled. Mouse-triggered runs are recorded as toolbar clicks, and
 * then the component's toolbar is refreshed.
 */
package com.intellij.ml.llm.util.actions

import com.intellij.internal.statistic.collectors.fus.ui.persistence.ToolbarClicksCollector
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ex.ActionUtil
import java.awt.AWTEvent
import java.awt.event.InputEvent
import java.awt.event.MouseEvent
import javax.swing.JComponent

object ComponentActionUtil {
  fun performComponentAction(component: JComponent, action: AnAction, event: AWTEvent?, place: String) {
    val dataContext = ActionToolbar.getDataContextFor(component)
    // A null event, or one that is not an InputEvent, becomes a null input event.
    val actionEvent = AnActionEvent.createFromAnAction(action, event as? InputEvent, place, dataContext)
    if (ActionUtil.lastUpdateAndCheckDumb(action, actionEvent, false) && component.isEnabled) {
      ActionUtil.performDumbAwareWithCallbacks(action, actionEvent) { action.actionPerformed(actionEvent) }
      val inputEvent = actionEvent.inputEvent
      if (inputEvent is MouseEvent) {
        ToolbarClicksCollector.record(action, place, inputEvent, actionEvent.dataContext)
      }
      val toolbar: ActionToolbar? = ActionToolbar.findToolbarBy(component)
      if (toolbar != null) {
        // Refreshes the toolbar so that its buttons reflect any state the action changed.
        toolbar.updateActionsImmediately()
      }
    }
  }
}
