/*
 * Extends the standard-output TypeScript service protocol so the service also loads a downloaded
 * plugin package. The plugin's package name becomes the initial state's plugin name, is appended
 * to the global plugin list and forms the protocol's service name. The downloader's executable
 * path for the project becomes an extra probe location.
 */
package com.intellij.lang.typescript.compiler.languageService.frameworks

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceAnswer
import com.intellij.lang.javascript.service.protocol.LocalFilePath
import com.intellij.lang.typescript.compiler.TypeScriptCompilerSettings
import com.intellij.lang.typescript.compiler.languageService.protocol.TypeScriptServiceStandardOutputProtocol
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptServiceInitialStateObject
import com.intellij.openapi.project.Project

import java.util.function.Consumer

import org.jetbrains.annotations.ApiStatus

/**
 * Protocol that loads a plugin that should have a domain-specific knowledge to enhance the
 * TypeScript service.
 */
@ApiStatus.Experimental
class PluggableTypeScriptServiceProtocol(
  project: Project,
  settings: TypeScriptCompilerSettings,
  readyConsumer: Consumer<*>,
  eventConsumer: Consumer<in JSLanguageServiceAnswer>,
  tsServicePath: String,
  private val meta: DownloadableTypeScriptServicePlugin
) : TypeScriptServiceStandardOutputProtocol(
  project,
  settings,
  readyConsumer,
  eventConsumer,
  "${meta.packageName}-service",
  tsServicePath
) {

  override fun createState(): TypeScriptServiceInitialStateObject {
    // Builds on the parent's state, so every other field keeps its inherited value and only the
    // plugin name is set here.
    return super.createState().also {
      it.pluginName = meta.packageName
    }
  }

  override fun getGlobalPlugins(): List<String> {
    // Appends rather than replaces, so a base list ["a"] becomes ["a", packageName].
    return super.getGlobalPlugins() + meta.packageName
  }

  override fun getProbeLocations(): Array<LocalFilePath> {
    val probeLocations = super.getProbeLocations()
    val pluginProbe = meta.downloader.getExecutable(myProject)

    // When LocalFilePath.create gives null, the parent's probe locations come back unchanged;
    // otherwise the plugin path is added last.
    return (LocalFilePath.create(pluginProbe)
              ?.let { probeLocations + it } ?: probeLocations)
  }
}
