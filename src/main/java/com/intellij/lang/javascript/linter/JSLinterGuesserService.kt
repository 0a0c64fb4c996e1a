/*
 * Decides for each registered linter descriptor whether the project already uses that linter, and
 * if so turns it on. guessLinters starts one coroutine per descriptor on the service scope. Each
 * coroutine runs doGuessLinters in a smart read action to collect evidence into a JSLintersData,
 * then hands it to setUpLinters on the EDT. Evidence comes from package.json sections or
 * dependencies, with linter config files as a fallback. Before enabling, the linter package must
 * be a declared dependency or be found through a Node interpreter; a notification then offers to
 * disable it again.
 */
package com.intellij.lang.javascript.linter

import com.intellij.javascript.nodejs.PackageJsonData
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterManager
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreterManager
import com.intellij.javascript.nodejs.packageJson.PackageJsonFileManager
import com.intellij.javascript.nodejs.util.NodePackageDescriptor
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.lang.javascript.linter.JSLinterGuesser.EnableCase
import com.intellij.lang.javascript.linter.JSLinterGuesser.LOG
import com.intellij.notification.Notification
import com.intellij.notification.NotificationAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.smartReadAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.MessageType
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread
import com.intellij.util.concurrency.annotations.RequiresEdt
import com.intellij.util.concurrency.annotations.RequiresReadLock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.annotations.VisibleForTesting
import java.util.EnumSet

@Service(Service.Level.PROJECT)
internal class JSLinterGuesserService(private val project: Project, @VisibleForTesting val cs: CoroutineScope) {
  /**
   * Returns at once; each descriptor finishes in its own coroutine, so linters are set up
   * independently and in no fixed order.
   */
  fun guessLinters(importSettings: Boolean) {
    if (project.isDefault) return
    // The registry key turns off detection entirely, for every descriptor.
    if (Registry.`is`("javascript.linters.prevent.detection")) {
      LOG.info("Linters detection disabled")
      return
    }
    LOG.debug("Detecting linters for project")
    for (descriptor in JSLinterDescriptor.EP_NAME.extensionList) {
      cs.launch {
        // smartReadAction waits until indexes are ready and holds the read lock, which
        // doGuessLinters requires.
        val linters = project.smartReadAction {
          doGuessLinters(project, descriptor)
        }
        // Enabling linters and showing notifications happen on the EDT, as setUpLinters requires.
        withContext(Dispatchers.EDT) {
          setUpLinters(project, importSettings, descriptor, linters)
        }
      }
    }
  }

  @RequiresBackgroundThread
  @RequiresReadLock
  internal fun doGuessLinters(project: Project, descriptor: JSLinterDescriptor): JSLintersData {
    val packageJsonFiles = PackageJsonFileManager.getInstance(project).validPackageJsonFiles.map { PackageJsonData.getOrCreate(it) }
    val enableCases = EnumSet.noneOf(EnableCase::class.java)
    val packageName = descriptor.packageName()
    // package.json evidence counts only for descriptors that support several roots, or when
    // exactly one package.json exists. For example, with two package.json files and a single-root
    // descriptor, neither is inspected, and only config files can enable the linter.
    if (descriptor.supportsMultipleRoots() || packageJsonFiles.size == 1) {
      for (packageJsonFile in packageJsonFiles) {
        if (packageJsonFile.topLevelProperties.contains(descriptor.packageJsonSectionName())) {
          enableCases.add(EnableCase.configSection)
        }
        if (packageName != null && packageJsonFile.isDependencyOfAnyType(packageName)) {
          enableCases.add(EnableCase.dependency)
        }
      }
    }
    // Config files are checked only when package.json gave no evidence, so configFile never
    // appears together with the other cases.
    if (enableCases.isEmpty() && descriptor.hasConfigFiles(project)) {
      enableCases.add(EnableCase.configFile)
    }
    LOG.debug(String.format("For %s linter found %s", descriptor.displayName,
                            if (enableCases.isEmpty()) "<not found>" else StringUtil.join(enableCases,
                                                                                          { u -> u.name }, ",")))
    // The package.json list is returned even if it was not inspected, because descriptor.enable
    // receives it later.
    return JSLintersData(packageJsonFiles, enableCases)
  }

  @RequiresEdt
  internal fun setUpLinters(project: Project, importSettings: Boolean, descriptor: JSLinterDescriptor, data: JSLintersData) {
    // Because of the short-circuit, the installation lookup runs only when some evidence was
    // found.
    if (!data.enableCases.isEmpty() && checkInstalledAndRefreshIfNeeded(project, project.baseDir, data.enableCases, descriptor)) {
      if (descriptor.enable(project, data.packageJsonFiles)) {
        // One case is chosen from the set; it decides both the notification text and which
        // settings are imported.
        val selectedCase = EnableCase.select(data.enableCases)
        doLog(project, selectedCase, descriptor)
        if (importSettings) {
          descriptor.importSettings(project, selectedCase)
        }
      }
    }
  }

  /**
   * Returns true without any lookup when the descriptor names no package or the package is a
   * declared dependency. Otherwise it needs an installed copy, found through a Node interpreter.
   */
  private fun checkInstalledAndRefreshIfNeeded(project: Project,
                                               contextFile: VirtualFile,
                                               enableCases: Set<EnableCase>,
                                               descriptor: JSLinterDescriptor): Boolean {
    val packageName = descriptor.packageName() ?: return true
    if (enableCases.contains(EnableCase.dependency)) {
      return true
    }
    // Tests use the project's configured interpreter; otherwise the most relevant local
    // interpreter is detected.
    val interpreter = if (ApplicationManager.getApplication().isUnitTestMode)
      NodeJsInterpreterManager.getInstance(project).interpreter
    else
      NodeJsLocalInterpreterManager.getInstance().detectMostRelevant()

    val available = NodePackageDescriptor(packageName).listAvailable(project, interpreter, contextFile)
    val lfs = LocalFileSystem.getInstance()
    // keep only packages whose location can still be found on disk
    available.removeIf { pkg -> lfs.refreshAndFindFileByPath(pkg.systemIndependentPath) == null }
    if (!available.isEmpty()) {
      LOG.info(String.format("For %s %s found, and linter in %s.", descriptor.displayName,
                             enableCases.joinToString(",\n") { it.name },
                             available[0].systemDependentPath))
    }
    // True only if at least one located package remains after filtering.
    return !available.isEmpty()
  }

  private fun doLog(project: Project, enableCase: EnableCase, descriptor: JSLinterDescriptor) {
    val message = enableCase.getMessage(descriptor)
    // The notification's action disables this descriptor for the project and confirms that with a
    // second notification.
    JSLinterUtil.NOTIFICATION_GROUP.createNotification(message!!, MessageType.INFO)
      .addAction(object : NotificationAction(JavaScriptBundle.message(
        "action.name.disable.category", descriptor.displayName)) {
        override fun actionPerformed(e: AnActionEvent, notification: Notification) {
          LOG.info("${descriptor.displayName} disabled by user")
          descriptor.disable(project)
          JSLinterUtil.NOTIFICATION_GROUP.createNotification(JavaScriptBundle.message("js.linter.guesser.linter.disabled",
                                                                                      descriptor.displayName),
                                                             MessageType.INFO).notify(project)
        }
      }).notify(project)
    LOG.info(message)
  }
}
