/*
 * Holds the saved settings for one Docker daemon connection: the API URL, the certificates path,
 * path mappings and extra contributed data. When customConfiguratorId names a
 * DockerConnectionConfigurator that findById can locate, that configurator's hooks are wrapped
 * into closures bound to this configuration. createConnectionConfig also lets the configurator
 * resolve the connection and writes the result back into the stored fields; if none is found, the
 * stored fields are used directly.
 */
package com.intellij.docker

import com.intellij.docker.agent.DockerAgentConfig
import com.intellij.docker.agent.DockerConnectionInfo
import com.intellij.docker.agent.loadDockerConnectionDefaults
import com.intellij.docker.agent.settings.DockerPathMappingImpl
import com.intellij.docker.connection.DockerConnectionConfigurator
import com.intellij.docker.utils.ExternalToolException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.SystemInfo
import com.intellij.remoteServer.util.CloudConfigurationBase
import com.intellij.util.PathMappingSettings
import com.intellij.util.xmlb.annotations.AbstractCollection
import com.intellij.util.xmlb.annotations.MapAnnotation
import com.intellij.util.xmlb.annotations.Property
import org.jetbrains.annotations.ApiStatus
import java.util.LinkedHashMap

class DockerCloudConfiguration : CloudConfigurationBase<DockerCloudConfiguration>() {

  var apiUrl: String = ""
  var certificatesPath: String? = ""
  var connected = false
  @Deprecated("IDEA-300668")
  @ApiStatus.ScheduledForRemoval
  var machine: String? = null
  /**
   * Starts from createDefaultMappings: one Mac mapping on macOS, one Windows mapping on Windows,
   * and an empty list elsewhere.
   */
  @get:AbstractCollection
  var pathMappings: List<DockerPathMappingImpl> = createDefaultMappings()

  /**
   * Serialized as flat entries with the key in a contributedKey attribute and no wrapping tags.
   */
  @get:MapAnnotation(surroundWithTag = false, keyAttributeName = "contributedKey", surroundKeyWithTag = false)
  @get:Property(surroundWithTag = false)
  var contributedData: MutableMap<String, String>? = LinkedHashMap()

  var customConfiguratorId: String? = null

  /**
   * Binds the configurator's creator to this configuration so callers pass only the command line;
   * null when no id is set or no configurator or creator is found.
   */
  internal val cliProcessCreator: ((GeneralCommandLine) -> Process)?
    get() = customConfiguratorId
      ?.let { DockerConnectionConfigurator.findById(it) }
      ?.cliProcessCreator
      ?.let { creator -> { cmd: GeneralCommandLine -> creator(this, cmd) } }

  internal val pathMapper: ((Project?) -> PathMappingSettings)?
    get() = customConfiguratorId
      ?.let { DockerConnectionConfigurator.findById(it) }
      ?.pathMapper
      ?.let { mapper -> { project: Project? -> mapper(this, project) } }

  val connectionInfo get(): DockerConnectionInfo = DockerConnectionInfo(apiUrl, certificatesPath)

  @Throws(ExternalToolException::class)
  suspend fun createConnectionConfig(): DockerAgentConfig {
    // A configurator's result overwrites apiUrl and certificatesPath, so connectionInfo afterwards
    // reflects the resolved connection.
    val connectionConfig = DockerConnectionConfigurator.findById(customConfiguratorId)
                             ?.configureConnection(this)
      ?.also {
        apiUrl = it.apiUrl
        certificatesPath = it.certificatesPath
      }
    // With no configurator result, the stored URL and certificates are used as they are.
    return connectionConfig ?: DockerAgentConfig.Impl(apiUrl, certificatesPath)
  }

  fun hasLocalConnectionConfig(): Boolean {
    val id = customConfiguratorId
    if (id != null) {
      when (id) {
        "DockerDefaultConnectionConfigurator" -> return true
        "DockerColimaConnectionConfigurator" -> return true
        "minikube" -> return true
        "DockerWslConnectionConfigurator" -> return false
        "DockerSshConnectionConfigurator" -> return false
        // decided by the apiUrl check below
        "DockerTcpConnectionConfigurator" -> {}
        else -> {
          // Unknown ids are logged as errors and treated as not local.
          logger<DockerCloudConfiguration>().error("Unknown configurator $customConfiguratorId")
          return false
        }
      }
    }
    return apiUrl.startsWith("unix") || apiUrl.startsWith("npipe")
  }

  companion object {
    const val DEFAULT_UNIX_SOCK: String = "unix:///var/run/docker.sock"

    const val DEFAULT_WIN_PIPE: String = "npipe:////./pipe/docker_engine"

    @JvmStatic
    fun createDefault(): DockerCloudConfiguration {
      val (apiUrl, certificatesPath) = createDefaultConnectionInfo()
      return DockerCloudConfiguration().apply {
        this.customConfiguratorId = "DockerDefaultConnectionConfigurator"
        this.apiUrl = apiUrl
        this.certificatesPath = certificatesPath
      }
    }

    /**
     * Prefers loaded defaults and falls back to the Windows pipe or Unix socket, without
     * certificates.
     */
    private fun createDefaultConnectionInfo(): DockerConnectionInfo {
      return loadDockerConnectionDefaults()
             ?: if (SystemInfo.isWindows) DockerConnectionInfo(DEFAULT_WIN_PIPE, null) else DockerConnectionInfo(DEFAULT_UNIX_SOCK, null)
    }

    private fun createDefaultMappings(): List<DockerPathMappingImpl> {
      return mutableListOf<DockerPathMappingImpl>().apply {
        if (SystemInfo.isMac)
          add(DockerPathMappingImpl.createMacDefaults())
        if (SystemInfo.isWindows)
          add(DockerPathMappingImpl.createWinDefaults())
      }
    }
  }
}
