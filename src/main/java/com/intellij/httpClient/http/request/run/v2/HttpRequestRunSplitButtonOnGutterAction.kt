/*
 * Wraps the given action group as a popup split button for the editor gutter. On each update it
 * refreshes the children and copies the presentation of the button's selected child, or else the
 * first enabled child, onto this group. The button component is built from the wrapped actions,
 * the editor and the scale getter. The component revalidates whenever scale changes.
 */
package com.intellij.httpClient.http.request.run.v2

import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.ex.CustomComponentAction
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.observable.properties.AtomicProperty
import com.intellij.openapi.project.DumbAware
import javax.swing.JComponent

class HttpRequestRunSplitButtonOnGutterAction(
  private val actions: ActionGroup,
  private val editor: EditorImpl,
  private val parentDisposable: Disposable,
) : ActionGroup(), CustomComponentAction, DumbAware {

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  /**
   * Delegates to the wrapped group, so this popup lists the same children.
   */
  override fun getChildren(e: AnActionEvent?): Array<AnAction> {
    return actions.getChildren(e)
  }

  fun getActions(): ActionGroup {
    return actions
  }

  init {
    this.setPopup(true)
  }

  private val scaleProperty = AtomicProperty(1f)

  var scale: Float by scaleProperty

  override fun update(e: AnActionEvent) {
    val presentation = e.getPresentation()
    // Null until createCustomComponent has produced the button for this presentation.
    val component = presentation.getClientProperty(CustomComponentAction.COMPONENT_KEY) as? EditorScaleAwareSplitButton

    // Children must be updated first so their session presentations are current when one is copied
    // below.
    actions.update(e)
    if (presentation.isVisible()) {
      val visibleAction = component?.selectedAction ?: getFirstEnabledAction(e)
      if (visibleAction != null) {
        val visibleActionPresentation = e.getUpdateSession().presentation(visibleAction)
        presentation.copyFrom(visibleActionPresentation, component)
        if (component != null) {
          // True when the enabled state differs from the button's stored value, so a repaint
          // happens only on change.
          val wasEnabled = component.actionEnabled != presentation.isEnabled()
          component.actionEnabled = presentation.isEnabled()

          if (wasEnabled) {
            component.repaint()
          }
        }
        // The group stays clickable even when the copied child is disabled; the child's state
        // lives in actionEnabled.
        presentation.setEnabledAndVisible(true)
      }
      // Stored only while no button exists; once it does, the property is cleared to null.
      presentation.putClientProperty(FIRST_ACTION, if (component == null) visibleAction else null)
    }
  }

  /**
   * Returns the first child whose session presentation is enabled, else the first child, or null
   * for an empty group.
   */
  private fun getFirstEnabledAction(e: AnActionEvent): AnAction? {
    val session = e.getUpdateSession()

    val actions = session.children(actions)

    return actions.firstOrNull { action ->
      val presentation = session.presentation(action)
      presentation.isEnabled
    } ?: actions.firstOrNull()
  }

  override fun createCustomComponent(presentation: Presentation, place: String): JComponent {
    val component = EditorScaleAwareSplitButton(this, presentation, place, actions, editor, ::scale, parentDisposable)
    // Each created button registers its own listener, so every one revalidates on a scale change.
    scaleProperty.afterChange { upd -> component.revalidate() }
    return component
  }

}
