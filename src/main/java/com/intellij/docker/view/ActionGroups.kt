package com.intellij.docker.view

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DefaultActionGroup

/**
 * The action groups, registered under the given ids, that the Docker nodes of the Services view show: the toolbar (its
 * main and top groups) and the popup menu.
 */
internal class ActionGroups(private val toolbarId: String, private val toolbarTopId: String, private val popupId: String) {
  val toolbarActions: ActionGroup
    get() = DefaultActionGroup(listOfNotNull(group(toolbarTopId), group(toolbarId)))

  val popupActions: ActionGroup
    get() = group(popupId) ?: DefaultActionGroup()

  private fun group(id: String): ActionGroup? = ActionManager.getInstance().getAction(id) as? ActionGroup
}
