/*
 * Finds a plugin resource file. A copy under the plugin home is preferred, but only in narrow
 * internal run-from-sources conditions; otherwise the packaged resource is used. A resource that
 * is not packaged at all throws IOException.
 */
package com.intellij.lang.javascript.psi.util

import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.PluginPathManager
import com.intellij.openapi.diagnostic.Logger
import java.io.File
import java.io.IOException

object JSPluginPathManager {
  @JvmStatic
  @Throws(IOException::class)
  fun getPluginResourceOrSource(pluginClass: Class<*>,
                                resourceName: String,
                                relativePathFromPluginsDirectoryToResourceRoot: String?): File {
    val resource = PluginPathManager.getPluginResource(pluginClass, resourceName)
                   ?: throw IOException("Cannot find $resourceName")
    // The home copy is considered only when a relative path is given, the application is internal,
    // it runs from sources and TEAMCITY_VERSION is unset; otherwise this is null.
    val sourceFile =
      if (relativePathFromPluginsDirectoryToResourceRoot == null ||
          !ApplicationManager.getApplication().isInternal ||
          !PluginManagerCore.isRunningFromSources() ||
          System.getenv("TEAMCITY_VERSION") != null) null
      else PluginPathManager.getPluginHome("$relativePathFromPluginsDirectoryToResourceRoot/$resourceName")
    // If the chosen home path does not exist, a warning is logged and the packaged resource is
    // returned instead.
    return if (sourceFile != null && !sourceFile.exists()) {
      val logger = Logger.getInstance(JSPluginPathManager::class.java)
      logger.warn("Cannot find $sourceFile")
      resource
    } else sourceFile ?: resource
  }
}
