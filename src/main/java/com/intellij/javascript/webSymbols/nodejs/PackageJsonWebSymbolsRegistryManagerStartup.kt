/*
 * Runs when a project opens and fetches the registry manager service so that it gets created,
 * inside a blocking context. If the service is missing, it throws with the class name, project and
 * class loader.
 */
package com.intellij.javascript.webSymbols.nodejs

import com.intellij.openapi.progress.blockingContext
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity

internal class PackageJsonWebSymbolsRegistryManagerStartup : ProjectActivity {
  override suspend fun execute(project: Project) {
    blockingContext {
      // fetching the service instantiates it
      if (project.getService(PackageJsonWebSymbolsRegistryManager::class.java) == null) {
        throw IllegalStateException("Cannot find service ${PackageJsonWebSymbolsRegistryManager::class.java.name}" +
                                    " in $project (classloader=${PackageJsonWebSymbolsRegistryManager::class.java.classLoader}")
      }
    }
  }
}
