/*
 * Reports application-level usage statistics on configured Docker connections: one event with the
 * total number of Docker servers, and one event per connection type with how many servers use it.
 * getMetrics reads the server list, groups the servers by a type derived from each configurator
 * id, and returns the events as a set. Default local connections are further split by host
 * operating system.
 */
package com.intellij.docker.settings

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.utils.DockerUtils
import com.intellij.internal.statistic.beans.MetricEvent
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.service.fus.collectors.ApplicationUsagesCollector
import com.intellij.openapi.util.SystemInfo
import com.intellij.remoteServer.configuration.RemoteServer

private val GROUP = EventLogGroup("docker.connections", 2)
private val TOTAL = GROUP.registerEvent("total", EventFields.Count)
/**
 * Each event carries a connection type and the number of servers of that type.
 */
private val CONNECTION_USED = GROUP.registerEvent("connection.used", EventFields.Enum<DockerConnectionType>("type"), EventFields.Count)

class DockerConnectionUsagesCollector : ApplicationUsagesCollector() {
  override fun getGroup(): EventLogGroup {
    return GROUP
  }

  override fun getMetrics(): Set<MetricEvent> {
    val dockerServers: List<RemoteServer<DockerCloudConfiguration>> = DockerUtils.getDockerServers()
    val metrics: MutableList<MetricEvent> = ArrayList()

    // The total counts every server, including those mapped to UNKNOWN.
    metrics.add(TOTAL.metric(dockerServers.size))

    // Grouping gives one event per type present; for example, two SSH servers and one TCP server
    // yield SSH with 2 and TCP with 1, and types with no servers emit nothing.
    dockerServers.groupBy { toConnectionType(it.configuration.customConfiguratorId) }.entries.map { (k, v) -> metrics.add(CONNECTION_USED.metric(k, v.size)) }

    return metrics.toSet()
  }


  /**
   * Maps a connection configurator id to the connection type reported in statistics.
   */
  private fun toConnectionType(id: String?): DockerConnectionType {
    // A null id or any unlisted id falls through to UNKNOWN.
    return when (id) {
      "minikube" -> DockerConnectionType.MINIKUBE
      "DockerDefaultConnectionConfigurator" -> {
        // The default configurator's type comes from the host OS rather than the id.
        getLocalDockerConnectionType()
      }
      "DockerSshConnectionConfigurator" -> DockerConnectionType.SSH
      "DockerColimaConnectionConfigurator" -> DockerConnectionType.COLIMA
      "DockerTcpConnectionConfigurator" -> DockerConnectionType.TCP
      "DockerWslConnectionConfigurator" -> DockerConnectionType.WSL
      else -> DockerConnectionType.UNKNOWN
    }
  }


  /**
   * Picks the local daemon connection type from the host operating system.
   */
  private fun getLocalDockerConnectionType(): DockerConnectionType {
    return if (SystemInfo.isWindows) {
      DockerConnectionType.DOCKER_FOR_WINDOWS
    }
    else if (SystemInfo.isMac) {
      DockerConnectionType.DOCKER_FOR_MAC
    }
    else if (SystemInfo.isUnix) {
      DockerConnectionType.UNIX_SOCKET
    }
    else {
      DockerConnectionType.UNKNOWN
    }
  }
}
