/*
 * Base class for toolbar actions drawn as real Swing buttons rather than icon buttons.
 * createCustomComponent builds a small, padded JButton whose clicks are routed back to this action
 * and whose enabled and visible state follows the presentation. When isDefault is set, the button
 * gets the default style and reacts to Enter. It also takes focus when it is added while its
 * toolbar, or a toolbar with the same target component, already holds focus.
 */
package com.intellij.ml.llm.core.diff.actions

import com.intellij.ide.ui.laf.darcula.ui.DarculaButtonUI
import com.intellij.ml.llm.util.actions.ComponentActionUtil
import com.intellij.ml.llm.util.actions.PresentationUtils
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.ex.CustomComponentAction
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.wm.IdeFocusManager
import com.intellij.util.ui.JBUI
import java.awt.event.KeyEvent
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.KeyStroke

public abstract class AIButtonActionBase(
  text: String? = null,
  public val isDefault: Boolean = false
)
  : DumbAwareAction(), CustomComponentAction {
  init {
    if (text != null) {
      templatePresentation.text = text
    }
  }

  override fun createCustomComponent(presentation: Presentation, place: String): JComponent {
    return object : JButton(presentation.text) {
      init {
        if (isDefault) {
          putClientProperty(DarculaButtonUI.DEFAULT_STYLE_KEY, true)
          // Binds the Enter press and release to the button's own pressed and released actions, so
          // Enter clicks the button while it has focus.
          getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), "pressed")
          getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true), "released")
        }

        putClientProperty(ActionToolbar.SMALL_VARIANT_PROPERTY, true)
        // Wraps the existing look-and-feel border in 2 pixels of empty space instead of replacing
        // it.
        border = JBUI.Borders.compound(JBUI.Borders.empty(2), border)

        addActionListener { ComponentActionUtil.performComponentAction(this, this@AIButtonActionBase, it, place) }
        PresentationUtils.syncEnabledAndVisible(presentation, this)
      }

      // Moves focus to the default button when its toolbar (or a toolbar for the same target) owns the focus
      private fun requestFocusIfNeeded() {
        if (!isDefault || !isVisible || !isEnabled) {
          return
        }

        val focusManager = IdeFocusManager.getGlobalInstance()
        val focusOwner = focusManager.focusOwner as? ActionToolbar ?: return
        val toolbar = ActionToolbar.findToolbarBy(this) ?: return
        val shouldRequestFocus = toolbar.component == focusOwner || focusOwner.targetComponent == toolbar.targetComponent
        if (shouldRequestFocus) {
          focusManager.requestFocus(this, true)
        }
      }

      /**
       * addNotify runs when the button is added to a component hierarchy, so the focus check
       * happens once the button sits inside its toolbar.
       */
      override fun addNotify() {
        super.addNotify()
        requestFocusIfNeeded()
      }
    }
  }

  override fun displayTextInToolbar(): Boolean = true

  override fun useSmallerFontForTextInToolbar(): Boolean = true
}
