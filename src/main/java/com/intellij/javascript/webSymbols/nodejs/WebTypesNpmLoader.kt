package com.intellij.javascript.webSymbols.nodejs

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.ProjectManager
import com.intellij.util.text.SemVer
import com.intellij.webSymbols.webTypes.json.WebTypes
import com.intellij.webSymbols.webTypes.readWebTypes
import java.net.URL
import java.util.concurrent.ConcurrentHashMap

/**
 * Web-types published on npm for packages that don't ship their own: the packages listed, by version, with the
 * URL of their web-types file, and the files read so far.
 */
@Service(Service.Level.APP)
class WebTypesNpmLoader {

  private val webTypesUrls = ConcurrentHashMap<String, Map<SemVer, String>>()

  internal val pluginCache = ConcurrentHashMap<String, WebTypes>()

  /**
   * Gives the result of a load once it is wanted.
   */
  fun interface FutureResultProvider<T> {
    fun getResult(): T
  }

  /**
   * Web-types were loaded after a query went without them: the package.json scopes of the open projects are
   * refreshed so they take them in.
   */
  internal fun updated() {
    for (project in ProjectManager.getInstance().openProjects) {
      if (!project.isDisposed) project.getService(PackageJsonWebSymbolsRegistryManager::class.java)?.scheduleRefresh()
    }
  }

  companion object {

    private fun getInstance(): WebTypesNpmLoader = service()

    @JvmStatic
    fun getWebTypesEnabledPackages(): Set<String> =
      getInstance().webTypesUrls.keys

    /**
     * The web-types of the given version, or of the newest version listed when there is none; null for a package
     * not listed.
     */
    @JvmStatic
    fun forPackage(name: String, version: SemVer?): WebTypes? {
      val loader = getInstance()
      val versions = loader.webTypesUrls[name] ?: return null
      val url = versions[version] ?: versions.maxByOrNull { it.key }?.value ?: return null
      return loader.pluginCache.computeIfAbsent(url) { URL(it).openStream().use(::readWebTypes) }
    }
  }
}
