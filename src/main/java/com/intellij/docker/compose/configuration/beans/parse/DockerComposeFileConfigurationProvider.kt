/*
 * Returns the parsed compose configuration for a list of files, choosing between two lazily built
 * parsers. When the configuration has a WSL executable path, it keeps one caching supplier per
 * path, each wrapping the tool-based parser with a CLI under that path. Otherwise it uses a shared
 * caching parser built from the UI parser. getServices calls getConfigFor and falls back to a
 * simple per-file parser on IOException.
 */
package com.intellij.docker.compose.configuration.beans.parse

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerSettings
import com.intellij.docker.agent.cli.Cli
import com.intellij.docker.agent.compose.beans.DockerComposeConfiguration
import com.intellij.docker.agent.util.getServiceNames
import com.intellij.docker.cli.CliExecutor
import com.intellij.docker.cli.DockerCliExecutor
import com.intellij.docker.compose.cli.DockerComposeCliUtil
import com.intellij.docker.utils.wslExePath
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.ThrowableNotNullFunction
import java.io.IOException
import java.util.LinkedHashSet
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

@Service
class DockerComposeFileConfigurationProvider private constructor() {
  private val myMainParser: ToolBasedDockerComposeConfigurationParser by lazy {
    ToolBasedDockerComposeConfigurationParser(PureDockerComposeConfigurationParser.getInstance())
  }

  private val myCachingParser: CachingDockerComposeConfigurationParser by lazy {
    CachingDockerComposeConfigurationParser(DockerComposeConfigurationParserUtil.uncachedParserForUi())
  }

  /**
   * Keyed by WSL executable path, so each distinct path gets one supplier that is created on first
   * use and reused afterwards.
   */
  private val myCache = ConcurrentHashMap<String, CachingFilesSupplier<DockerComposeConfiguration>>()

  companion object {
    private val myLogger = Logger.getInstance(DockerComposeFileConfigurationProvider::class.java)

    @JvmStatic
    fun getInstance(): DockerComposeFileConfigurationProvider = service()
  }

  @Throws(IOException::class)
  @JvmOverloads
  fun getConfigFor(
    files: List<String>,
    config: DockerCloudConfiguration? = null,
    envFilePath: String? = null
  ): DockerComposeConfiguration {
    if (files.isEmpty())
      throw IllegalArgumentException("files is empty")

    // Files are saved only when write access is allowed; in other contexts they are parsed as they
    // stand.
    if (ApplicationManager.getApplication().isWriteAccessAllowed) // inside of write action
      DockerComposeConfigurationParserUtil.saveDockerComposeFiles(files, ModalityState.any())
    val wslPath = config?.wslExePath
    if (config != null && wslPath != null) {
      // ConcurrentHashMap runs this factory atomically per key, so concurrent first calls for one
      // path share a single supplier.
      val wslAwareParser = myCache.computeIfAbsent(wslPath) {
        val cli = wslAwareCliExecutor(it)
        val parse = { pair: com.intellij.openapi.util.Pair<List<String>, String?> ->
          myMainParser.parseBean(pair.first, pair.second, cli)
        }
        return@computeIfAbsent CachingFilesSupplier(
          ThrowableNotNullFunction<com.intellij.openapi.util.Pair<List<String>, String?>, DockerComposeConfiguration, IOException> { parse(it) },
          { myMainParser.essentialInfoForCaching })
      }
      return wslAwareParser.`fun`(com.intellij.openapi.util.Pair.create(files, envFilePath))
    }
    else {
      return myCachingParser.parseBean(com.intellij.openapi.util.Pair.create(files, envFilePath))
    }
  }

  fun getServices(
    files: List<String>,
    config: DockerCloudConfiguration? = null
  ): Set<String> {
    return try {
      getConfigFor(files, config).getServiceNames()
    }
    catch (e: IOException) {
      myLogger.warn("Fallback to the simple docker-compose parser", e)
      val simpleParser = PureDockerComposeConfigurationParser.getCachingInstance()
      val parserResult = ArrayList<DockerComposeConfiguration>()
      for (item in files) {
        parserResult.add(simpleParser.parseBean(item))
      }
      // In the fallback each file is parsed alone and the names are merged into a LinkedHashSet,
      // which keeps first-seen order and drops duplicates. For example, web,db and db,cache yield
      // web, db, cache. Neither config nor an env file is used here.
      parserResult.flatMapTo(LinkedHashSet()) {
        it.getServiceNames()
      }
    }
  }
}

private fun wslAwareCliExecutor(wslPath: String): Cli {
  val instance: DockerSettings = DockerSettings.getInstance()
  // With compose V2 enabled, this runs `docker` under the WSL path; otherwise it runs standalone
  // `docker-compose`. The path is joined by plain concatenation, e.g. `/usr/bin/` gives
  // `/usr/bin/docker`.
  return if (DockerComposeCliUtil.isUseComposeV2(instance)) DockerCliExecutor(exe = wslPath + "docker")
  else CliExecutor(wslPath + "docker-compose")
}
