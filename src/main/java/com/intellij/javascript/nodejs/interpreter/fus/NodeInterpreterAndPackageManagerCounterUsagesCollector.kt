/*
 * Logs one round of usage-statistics events when a project starts up. The events cover the
 * configured Node.js interpreter's kind and version, whether a Node version file resolves to an
 * installed interpreter, and which package manager is configured. triggerOnProjectStartup resolves
 * the interpreter once and reuses it for the version, the type id and the package lookup.
 * getTypeId, getVersionSync, toVersion and getPackageManagerName come from the state collector's
 * file, so both collectors compute these values the same way.
 */
package com.intellij.javascript.nodejs.interpreter.fus

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterManager
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreterManager
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreterType
import com.intellij.javascript.nodejs.npm.NpmManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil

object NodeInterpreterAndPackageManagerCounterUsagesCollector : CounterUsagesCollector() {
  private val GROUP = EventLogGroup("node.js.interpreter.and.package.manager.on.startup", 1)
  private val interpreterTypeField = EventFields.StringValidatedByCustomRule("type", NodeInterpreterTypeValidator::class.java)
  private val interpreterEvent = GROUP.registerEvent("interpreter",
                                                    EventFields.Boolean("is_node_from_path"),
                                                    interpreterTypeField,
                                                    EventFields.VersionByObject)
  private val nvmrcEvent = GROUP.registerEvent("nvmrc", EventFields.Boolean("nvmrc_version_installed"))
  /**
   * Allowed names come from PACKAGE_MANAGERS, but getPackageManagerName can also produce other
   * strings or null.
   */
  private val packageManagerNameField = EventFields.String("name", PACKAGE_MANAGERS)
  private val packageManagerResolvedField = EventFields.Boolean("resolved")
  private val packageManagerEvent = GROUP.registerEvent("package.manager",
                                                       packageManagerNameField,
                                                       packageManagerResolvedField,
                                                       EventFields.Boolean("yarn_lock"))

  override fun getGroup(): EventLogGroup = GROUP

  fun triggerOnProjectStartup(project: Project) {
    val interpreterRef = NodeJsInterpreterManager.getInstance(project).interpreterRef
    val interpreter = interpreterRef.resolve(project)
    // This is null both when the interpreter is unresolved and when its version query fails or
    // takes longer than 500 ms.
    val interpreterVersion = interpreter?.getVersionSync()
    interpreterEvent.log(project,
                         NodeJsLocalInterpreterType.isNodeFromPathRef(interpreterRef),
                         interpreter.getTypeId(),
                         interpreterVersion.toVersion())

    val nvmrcFileInfo = NodeJsLocalInterpreterManager.findNodeVersionFileInfo(project)
    // The nvmrc event is logged only when a Node version file is found, so a startup produces two
    // or three events.
    if (nvmrcFileInfo != null) {
      // Only whether the file's content resolves to a local interpreter is logged here, not its
      // version or a comparison with the project interpreter.
      val localInterpreter = NodeJsLocalInterpreterManager.resolveNvmRcInterpreter(nvmrcFileInfo.fileContent, 0)
      nvmrcEvent.log(project, localInterpreter != null)
    }

    val npmManager = NpmManager.getInstance(project)
    val packageRef = npmManager.getPackageRef()
    val packageManagerName = getPackageManagerName(packageRef)
    // The "resolved" flag is true only when a package is found for the interpreter resolved above,
    // which may itself be null.
    val packageManagerPkg = npmManager.getPackage(interpreter)
    val yarnLock = hasYarnLock(project)
    packageManagerEvent.log(project, packageManagerName, packageManagerPkg != null, yarnLock)
  }

  /**
   * Looks only at the top level of the guessed project directory, and returns false when no
   * directory is guessed or when yarn.lock is a directory rather than a file.
   */
  private fun hasYarnLock(project: Project): Boolean {
    val projectDir = ProjectUtil.guessProjectDir(project)
    if (projectDir == null) return false
    val yarnLockFile = projectDir.findChild("yarn.lock")
    if (yarnLockFile == null || yarnLockFile.isDirectory) return false
    return true
  }
}
