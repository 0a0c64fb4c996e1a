// Stand-in for the host platform's UI DSL actionButton: a toolbar button for an action placed in a row.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.impl.ActionButton
import java.awt.Dimension

fun Row.actionButton(action: AnAction, actionPlace: String = ActionPlaces.UNKNOWN): Cell<ActionButton> =
  cell(ActionButton(action, action.templatePresentation, actionPlace, Dimension(22, 22)))
