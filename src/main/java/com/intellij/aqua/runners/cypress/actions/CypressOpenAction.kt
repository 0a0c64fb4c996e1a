/*
 * Provides an action that launches "cypress open" in a directory containing a Cypress config file.
 * Config files are found by name within project scope and cached per project. update enables the
 * action only when at least one such file exists, and on the "MainToolbar" place shows it only in
 * Aqua. On invocation, the config files' parent directories are deduplicated and sorted: a single
 * directory runs at once, while several produce a popup of home-relative paths whose entries each
 * run in their absolute path.
 */
package com.intellij.aqua.runners.cypress.actions

import com.intellij.aqua.runners.cypress.AquaRunnersCypressBundle
import com.intellij.aqua.runners.cypress.CYPRESS_CONFIG_FILE_NAMES
import com.intellij.lang.javascript.JavascriptLanguage
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.util.PopupUtil
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.search.FilenameIndex
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.PsiModificationTracker
import com.intellij.util.PlatformUtils
import java.awt.event.KeyEvent

class CypressOpenAction : AnAction() {
  /**
   * update runs on a background thread, so the index lookup it triggers stays off the UI thread.
   */
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  private fun configFilesInCurrentProject(project: Project) = CachedValuesManager.getManager(project)
    .getCachedValue(project) {
      val configFiles = CYPRESS_CONFIG_FILE_NAMES.flatMap { FilenameIndex.getVirtualFilesByName(it, GlobalSearchScope.projectScope(project)) }
      // The cached list is recomputed only when the JavaScript modification tracker changes, not
      // on every update call.
      CachedValueProvider.Result.create(configFiles, PsiModificationTracker.getInstance(project).forLanguage(JavascriptLanguage.INSTANCE))
    }

  override fun update(e: AnActionEvent) {
    val project = e.project
    val isEnabled = project != null && configFilesInCurrentProject(project).isNotEmpty()

    e.presentation.isEnabled = isEnabled
    e.presentation.isVisible = isEnabled && when (e.place) {
      "MainToolbar" -> PlatformUtils.isAqua()
      else -> true
    }
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    // Two config files in the same folder collapse into one entry here, so the popup lists
    // directories, not files.
    val absoluteConfigFilesDirs = configFilesInCurrentProject(project)
      .map(VirtualFile::getParent)
      .map { it.path }
      .distinct()
      .sorted()

    // The list can still be empty here if the files vanished after update enabled the action.
    if (absoluteConfigFilesDirs.isEmpty()) return

    val singleConfigLocation = absoluteConfigFilesDirs.singleOrNull()

    if (singleConfigLocation != null) {
      val project = e.project ?: return
      runCypressOpen(project, singleConfigLocation)
    }
    else {
      val group = DefaultActionGroup()
      for (absolutePath in absoluteConfigFilesDirs) {
        // The relative form is only the menu label; the closure below keeps the absolute path for
        // running.
        val relativePath = FileUtil.getLocationRelativeToUserHome(absolutePath, false)
        group.add(object : AnAction(relativePath) {
          override fun actionPerformed(e: AnActionEvent) {
            val project = e.project ?: return
            runCypressOpen(project, absolutePath)
          }
        })
      }

      val popup = JBPopupFactory.getInstance().createActionGroupPopup(
        AquaRunnersCypressBundle.message("action.cypress.open.dir"),
        group, e.dataContext, true, null, -1)
      // A keyboard invocation centres the popup in the window, while a mouse invocation anchors it
      // to the action button.
      if (e.inputEvent is KeyEvent) {
        val project = e.project ?: return
        popup.showCenteredInCurrentWindow(project)
      }
      else {
        PopupUtil.showForActionButtonEvent(popup, e)
      }
    }
  }
}
