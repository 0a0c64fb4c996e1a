/*
 * Defines the application-level contract for managing remote Node.js interpreters: listing,
 * creating, editing and deleting them, building a run setup for a target environment, and
 * reporting a cached Node version. Callers get the implementation through getInstanceBase, which
 * may return null when no service is registered. noRemoteNodeInterpreterPluginMessage builds the
 * localized message for that case, pointing the user to the Plugins page.
 */
package com.intellij.javascript.nodejs.interpreter.remote

import com.intellij.execution.ExecutionException
import com.intellij.execution.target.TargetEnvironmentType
import com.intellij.javascript.nodejs.execution.NodeTargetRunOptions
import com.intellij.javascript.nodejs.interpreter.NodeTargetRunSetup
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.Project
import com.intellij.util.text.SemVer

abstract class NodeBaseRemoteInterpreterManager {

  @Throws(ExecutionException::class)
  abstract fun createTargetRunSetup(project: Project, interpreter: NodeJsRemoteInterpreter, options: NodeTargetRunOptions): NodeTargetRunSetup

  @Throws(IllegalStateException::class)
  abstract fun getTargetEnvironmentType(interpreter: NodeJsRemoteInterpreter): TargetEnvironmentType<*>

  abstract val remoteInterpreters: List<NodeJsRemoteInterpreter>

  abstract fun createRemoteInterpreter(project: Project): String?

  abstract fun editRemoteInterpreter(project: Project, interpreter: NodeJsRemoteInterpreter): NodeJsRemoteInterpreter?

  abstract fun deleteRemoteInterpreter(interpreter: NodeJsRemoteInterpreter)

  abstract fun getNodeVersionCached(interpreter: NodeJsRemoteInterpreter): SemVer?

  companion object {

    @JvmStatic
    fun getInstanceBase(): NodeBaseRemoteInterpreterManager? =
      ApplicationManager.getApplication().getService(NodeBaseRemoteInterpreterManager::class.java)

    @JvmStatic
    fun noRemoteNodeInterpreterPluginMessage(): String {
      // Joins the platform's settings menu name with the Plugins page name to form a menu path
      // such as "<settings menu> | Plugins", which is inserted into the bundle message.
      val pathToPluginsPage = ShowSettingsUtil.getSettingsMenuName() + " | Plugins"
      return JavaScriptBundle.message("node.js.remote.interpreters.plugin.missing", pathToPluginsPage)
    }
  }
}
