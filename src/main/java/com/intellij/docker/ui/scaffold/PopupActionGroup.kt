package com.intellij.docker.ui.scaffold

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.Constraints
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.impl.ActionButton
import java.awt.Dimension

/**
 * The "more" popup of a simple segment: holds the additional actions and the actions of cells that
 * were hidden for lack of room.
 */
internal class PopupActionGroup(actions: Array<AnAction>) : DefaultActionGroup(*actions) {
  init {
    templatePresentation.setPopupGroup(true)
    templatePresentation.icon = AllIcons.Actions.More
  }

  fun removeAction(action: AnAction) = remove(action)

  /**
   * Index 0 puts the action first; any other index appends it.
   */
  fun addAction(action: AnAction, index: Int) {
    addAction(action, if (index == 0) Constraints.FIRST else Constraints.LAST)
  }

  fun createActionButton(): ActionButton = ActionButton(this, templatePresentation.clone(), "unknown", Dimension(22, 22))
}
