package com.intellij.docker.utils

import com.intellij.docker.DockerAgentConnector
import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerCloudType
import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.withAgent
import com.intellij.docker.deployment.DockerRunConfig
import com.intellij.docker.runtimes.DockerContainerRuntime
import com.intellij.docker.runtimes.DockerImageRuntime
import com.intellij.docker.runtimes.DockerVolumeRuntime
import com.intellij.remoteServer.configuration.RemoteServer
import com.intellij.remoteServer.configuration.RemoteServersManager
import java.util.concurrent.atomic.AtomicReference
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

object DockerUtils {
  @JvmStatic
  fun getDockerServers(): List<RemoteServer<DockerCloudConfiguration>> =
    RemoteServersManager.getInstance().getServers(DockerCloudType.getInstance())

  /**
   * The Docker connections that none of [knownConfigs] runs on.
   */
  @JvmStatic
  fun allServersExceptKnowns(knownConfigs: Collection<DockerRunConfig.Wrapper>): List<RemoteServer<DockerCloudConfiguration>> {
    val knownServerNames = knownConfigs.mapNotNull { it.config.serverName }.toSet()
    return getDockerServers().filter { it.name !in knownServerNames }
  }

  /**
   * A volume is in use while a container of the same connection mounts it.
   */
  @JvmStatic
  fun isInUse(volume: DockerVolumeRuntime): Boolean = volume.attachedToContainer != null

  /**
   * The image the container was created from, when the connection still lists it.
   */
  @JvmStatic
  fun getImage(container: DockerContainerRuntime): DockerImageRuntime? =
    container.context.runtimesManager.images[container.imageId]

  /**
   * Maps a local path into the Docker machine through the first path mapping of [config] whose local path contains it;
   * a path no mapping covers is returned as is.
   */
  @JvmStatic
  fun convertLocalPathToDockerMachinePath(config: DockerCloudConfiguration, localPath: String?): String? {
    if (localPath == null) return null
    for (mapping in config.pathMappings) {
      val local = mapping.localPath ?: continue
      val machine = mapping.virtualMachinePath ?: continue
      if (isUnder(localPath, local)) return machine + localPath.substring(local.length).replace('\\', '/')
    }
    return localPath
  }

  /**
   * The reverse of [convertLocalPathToDockerMachinePath].
   */
  @JvmStatic
  fun convertDockerMachinePathToLocalPath(config: DockerCloudConfiguration, machinePath: String?): String? {
    if (machinePath == null) return null
    for (mapping in config.pathMappings) {
      val local = mapping.localPath ?: continue
      val machine = mapping.virtualMachinePath ?: continue
      if (isUnder(machinePath, machine)) {
        val rest = machinePath.substring(machine.length)
        return local + if (local.contains('\\')) rest.replace('/', '\\') else rest
      }
    }
    return machinePath
  }

  private fun isUnder(path: String, root: String): Boolean =
    path == root || path.startsWith(root.trimEnd('/', '\\') + "/") || path.startsWith(root.trimEnd('/', '\\') + "\\")

  /**
   * A property whose value is read and written atomically; [onChange] is called with the new value after each change.
   */
  @JvmStatic
  fun <T> atomicObservableProperty(initial: T, onChange: (T) -> Unit): ReadWriteProperty<Any?, T> =
    object : ReadWriteProperty<Any?, T> {
      private val myValue = AtomicReference(initial)

      override fun getValue(thisRef: Any?, property: KProperty<*>): T = myValue.get()

      override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        if (myValue.getAndSet(value) != value) onChange(value)
      }
    }

  /**
   * Connects a new agent to [configuration], runs [block] with it, and disconnects it again, also on failure.
   */
  @JvmStatic
  suspend fun onTemporaryAgentConnection(configuration: DockerCloudConfiguration, block: suspend (DockerAgent) -> Unit) {
    val agent = DockerAgent.createInstance()
    DockerAgentConnector(configuration, agent).connect()
    withAgent(agent, block)
  }
}
