/*
 * Shared helpers for dashboard tabs: standard remove and edit actions on scaffold rows, an "add"
 * link appended to text, a short display form of Docker ids, and opening a tab type at most once
 * per manager.
 */
package com.intellij.docker.view.details

import com.intellij.docker.agent.util.DockerUtil
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.ui.scaffold.Scaffold
import com.intellij.docker.ui.scaffold.ScaffoldCellRenderer
import com.intellij.docker.ui.utils.asNlsSafe
import com.intellij.icons.AllIcons
import com.intellij.ui.SimpleTextAttributes
import com.intellij.util.ui.UIUtil

internal fun <T> ScaffoldCellRenderer<T>.addStandardRemoveAction(remove: () -> Unit) {
  action(AllIcons.Actions.GC, DockerBundle.message("DockerAbstractDashboardTab.action.remove.hint")) {
    remove()
  }
}

internal fun <T> ScaffoldCellRenderer<T>.addStandardEditAction(edit: () -> Unit) {
  action(AllIcons.Actions.Edit, DockerBundle.message("DockerAbstractDashboardTab.action.edit.hint")) {
    edit()
  }
}

internal fun Scaffold.SimpleSegment.TextFragment.appendStandardAddAction(onAddAction: () -> Unit) {
  // Spaces the link apart from the text before it.
  append("   ", SimpleTextAttributes.REGULAR_ATTRIBUTES)
  append(
    DockerBundle.message("DockerAbstractDashboardTab.action.add"),
    SimpleTextAttributes.LINK_PLAIN_ATTRIBUTES
  ) {
    onAddAction()
  }
}

/**
 * Shortens with DockerUtil.shortedId, drops a leading "sha256:", then keeps the first min(8, input
 * length) characters.
 */
internal fun String.shortenDockerId(): String =
  DockerUtil.shortedId(this)
    .removePrefix("sha256:")
    .substring(0, 8.coerceAtMost(length))
    .asNlsSafe()

internal inline fun <reified T : DockerDetailsTab<*>> DockerTabManager.launchNewOrSelectExistingTab(tabFactory: (DockerTabManager) -> T) {
  // Reuses the first existing tab of type T; otherwise builds one with the factory and adds it to
  // this manager.
  val tab = findTab { it is T } as T? ?: tabFactory(this).also {
    addTab(it)
  }

  // Selection is done on the UI thread, immediately if already there.
  UIUtil.invokeLaterIfNeeded {
    selectContent(tab.content)
  }
}
