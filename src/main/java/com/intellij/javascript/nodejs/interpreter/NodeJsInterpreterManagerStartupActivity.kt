/*
 * On project open, records a usage-statistics startup event and then checks the project's Node.js
 * interpreter setting. Default projects are skipped. Only a constant, non-remote reference is
 * resolved. If it resolves to a local interpreter that is not valid, the activity switches to the
 * EDT, logs the case, and hands off to updateProjectInterpreterRef to replace the setting with the
 * PATH-based 'node'.
 */
package com.intellij.javascript.nodejs.interpreter

import com.intellij.javascript.nodejs.interpreter.fus.NodeInterpreterAndPackageManagerCounterUsagesCollector
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter
import com.intellij.javascript.nodejs.interpreter.remote.NodeJsRemoteInterpreterType
import com.intellij.openapi.application.EDT
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private class NodeJsInterpreterManagerStartupActivity : ProjectActivity {
  override suspend fun execute(project: Project) {
    if (project.isDefault) {
      return
    }

    NodeInterpreterAndPackageManagerCounterUsagesCollector.triggerOnProjectStartup(project)

    val interpreterManager = NodeJsInterpreterManager.getInstance(project)
    val interpreterRef = interpreterManager.interpreterRef
    // A reference that is not constant, or that points to a remote interpreter, is left as
    // configured.
    if (!interpreterRef.isConstantRef || NodeJsRemoteInterpreterType.getInstance().isRemoteReference(interpreterRef)) {
      return
    }

    val interpreter = interpreterRef.resolveWithoutAliases(project)
    // Resolution does not follow aliases. A null result, a non-local interpreter, or a valid local
    // one all end here unchanged.
    if (interpreter !is NodeJsLocalInterpreter || interpreter.isValid) {
      return
    }

    withContext(Dispatchers.EDT) {
      val isClonedFromDefaultProject = interpreterManager.isClonedFromDefaultProject

      val logger = Logger.getInstance(NodeJsInterpreterManagerStartupActivity::class.java)
      logger.info("Invalid project interpreter ${interpreterRef.referenceName}, updated to 'node', " +
                  "clonedFromDefaultProject: $isClonedFromDefaultProject")

      // The notification is suppressed when the manager reports the project was cloned from the
      // default project.
      updateProjectInterpreterRef(project = project, showNotification = !isClonedFromDefaultProject)
    }
  }
}
