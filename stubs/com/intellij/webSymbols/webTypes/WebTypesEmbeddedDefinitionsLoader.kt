// Stand-in for the web-symbols plug-in's WebTypesEmbeddedDefinitionsLoader: the web-types files plug-ins ship (the webTypes extension), by package.
package com.intellij.webSymbols.webTypes

import com.intellij.model.Pointer
import com.intellij.openapi.extensions.PluginDescriptor
import com.intellij.openapi.project.Project
import com.intellij.util.text.SemVer
import com.intellij.webSymbols.webTypes.impl.WebTypesDefinitionsEP
import com.intellij.webSymbols.webTypes.json.WebTypes

object WebTypesEmbeddedDefinitionsLoader {

  /** A scope over the web-types enabled by default. */
  @JvmStatic
  fun getDefaultWebTypesScope(project: Project): WebTypesScopeBase =
    object : WebTypesScopeBase() {
      init {
        definitions().filter { it.first.enableByDefault }.forEach { addWebTypes(it.second, origin(it.second)) }
      }

      override fun createPointer(): Pointer<out WebTypesScopeBase> = Pointer.hardPointer(this)
    }

  @JvmStatic
  fun getWebTypesEnabledPackages(project: Project): Set<String> =
    definitions().mapNotNullTo(LinkedHashSet()) { it.second.name }

  /** The packages enabled by default, with the version of their web-types. */
  @JvmStatic
  fun getPackagesEnabledByDefault(project: Project): Map<String, String?> =
    definitions().filter { it.first.enableByDefault && it.second.name != null }.associate { it.second.name to it.second.version }

  /** The web-types of the package: those of its exact version, else the last shipped. */
  @JvmStatic
  fun forPackage(project: Project, packageName: String, packageVersion: SemVer?): Pair<PluginDescriptor?, WebTypes>? {
    val webTypes = definitions().map { it.second }.filter { it.name == packageName }
    return (webTypes.firstOrNull { it.version == packageVersion?.rawVersion } ?: webTypes.lastOrNull())?.let { null to it }
  }

  private fun definitions(): List<Pair<WebTypesDefinitionsEP, WebTypes>> =
    WebTypesDefinitionsEP.EP_NAME.extensionList.mapNotNull { ep ->
      WebTypesDefinitionsEP::class.java.classLoader.getResourceAsStream(ep.source.removePrefix("/"))?.let { ep to readWebTypes(it) }
    }

  private fun origin(webTypes: WebTypes): WebTypesJsonOrigin =
    object : WebTypesJsonOrigin {
      override fun getLibrary(): String? = webTypes.name
      override fun getVersion(): String? = webTypes.version
    }
}
