/*
 * Declares an IDE environment key that says whether Node.js dependencies from package.json should
 * be installed, and reads its value. The key is only advertised through knownKeys with a bundle
 * description. getRequiredKeys returns nothing, so no project demands it.
 * getInstallActionFromEnvironment turns the raw string into a tri-state Boolean.
 */
package com.intellij.javascript.nodejs.packageJson

import com.intellij.ide.environment.EnvironmentKey
import com.intellij.ide.environment.EnvironmentKeyProvider
import com.intellij.ide.environment.EnvironmentService
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.progress.runBlockingMaybeCancellable
import com.intellij.openapi.project.Project
import java.util.function.Supplier
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

class NodeJsEnvironmentProvider : EnvironmentKeyProvider {
  override val knownKeys: Map<EnvironmentKey, Supplier<String?>> = mapOf(
    Keys.INSTALL_NODE_JS_DEPENDENCIES to JavaScriptBundle.messagePointer("environment.key.description.package_json.install.dependencies"),
  )

  override suspend fun getRequiredKeys(project: Project): List<EnvironmentKey> = emptyList()

  object Keys {
    @JvmField
    val INSTALL_NODE_JS_DEPENDENCIES: EnvironmentKey = EnvironmentKey.create("node.js.install.dependencies.from.package.json")
  }

  companion object {
    @JvmStatic
    fun getInstallActionFromEnvironment(): Boolean? {
      // Blocks the calling thread on the suspending environment lookup, while still letting the
      // wait be cancelled.
      return runBlockingMaybeCancellable {
        val service = ApplicationManager.getApplication().getService(EnvironmentService::class.java)
        val environmentValue = service.getEnvironmentValue(Keys.INSTALL_NODE_JS_DEPENDENCIES, "")
        // An empty value, including the "" default, means unset and yields null. Otherwise
        // toBoolean gives true only for "true" in any letter case, so "yes" gives false.
        if (environmentValue.isEmpty()) null
        else environmentValue.toBoolean()
      }
    }
  }
}
