/*
 * Works out which network addresses link processes inside Docker containers with the host: the
 * address the host listens on, the address containers use to reach the host, and the host of the
 * engine's API URL. Each answer branches on whether the configuration uses a Unix socket and on
 * the host operating system. On Linux the docker0 bridge interface supplies the address, with
 * localhost or host.docker.internal used when that interface is missing. A Unix socket on Windows
 * throws IllegalStateException through error(). A Docker account can also be looked up by name to
 * get its configuration.
 */
@file:JvmName("DockerNetworkUtil")

package com.intellij.docker.utils

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerCloudType
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.SystemInfo
import com.intellij.remoteServer.configuration.RemoteServersManager
import java.net.InterfaceAddress
import java.net.NetworkInterface
import java.net.URI

const val INADDR_ANY = "0.0.0.0"
private const val LOCALHOST = "localhost"
private const val HOST_DOCKER_INTERNAL_DNS_NAME = "host.docker.internal"
private const val DOCKER_FOR_LINUX_NETWORK_INTERFACE_NAME = "docker0"

private val LOG = Logger.getInstance("#com.intellij.docker.engine.DockerNetworkUtil")

/**
 * Determines the address on which to listen for connections from the processes inside Docker containers.
 * Uses the `docker0` bridge interface for a local Unix socket connection on Linux, `localhost` otherwise.
 */
fun getDockerNetworkInterface(configuration: DockerCloudConfiguration): String =
  if (DockerEngineUtil.isUnixSocket(configuration) && SystemInfo.isLinux) {
    // Null only when no interface named docker0 exists; an existing interface with no addresses
    // throws instead of falling back.
    val dockerBridgeHostAddress = getNetworkInterfaceHostAddress(DOCKER_FOR_LINUX_NETWORK_INTERFACE_NAME)
    if (dockerBridgeHostAddress != null) {
      LOG.debug("Using $dockerBridgeHostAddress host address taken from $DOCKER_FOR_LINUX_NETWORK_INTERFACE_NAME network interface")
      dockerBridgeHostAddress
    }
    else {
      LOG.debug("Network interface $DOCKER_FOR_LINUX_NETWORK_INTERFACE_NAME could not be found, using localhost interface on the host " +
                "machine to listen for the connections from processes inside the Docker container")
      LOCALHOST
    }
  }
  else {
    LOCALHOST
  }

/**
 * Determines the address by which the processes in the Docker containers reach the host machine.
 * The target Docker container type is determined by the [configuration].
 */
fun getHostAddress(configuration: DockerCloudConfiguration): String =
  when {
    // The Unix socket check runs before the Windows branch, so a Unix socket on Windows fails
    // instead of getting the Windows answer.
    DockerEngineUtil.isUnixSocket(configuration) -> {
      if (SystemInfo.isWindows) {
        error("Unix domain socket ${configuration.apiUrl} is not supported on Windows")
      }

      if (SystemInfo.isMac) getDockerForMacHostAddress() else getDockerForLinuxHostAddress()
    }
    SystemInfo.isWindows -> getDockerForWindowsHostAddress()
    else -> {
      // Reached by TCP connections from Linux or macOS, where the engine's host cannot be mapped
      // to an address.
      LOG.info("Host address cannot be determined for ${configuration.apiUrl} Docker connection. Falling back to $HOST_DOCKER_INTERNAL_DNS_NAME.")
      HOST_DOCKER_INTERNAL_DNS_NAME
    }
  }

private fun getDockerForLinuxHostAddress(): String {
  val dockerBridgeHostAddress = getNetworkInterfaceHostAddress(DOCKER_FOR_LINUX_NETWORK_INTERFACE_NAME)
  return if (dockerBridgeHostAddress != null) {
    LOG.debug("Using $dockerBridgeHostAddress host machine address taken from $DOCKER_FOR_LINUX_NETWORK_INTERFACE_NAME network interface")
    dockerBridgeHostAddress
  }
  else {
    LOG.debug("Network interface $DOCKER_FOR_LINUX_NETWORK_INTERFACE_NAME could not be found, using $HOST_DOCKER_INTERNAL_DNS_NAME " +
              "hostname to establish connections to the host machine from the Docker container")
    HOST_DOCKER_INTERNAL_DNS_NAME
  }
}

private fun getNetworkInterfaceHostAddress(networkInterfaceName: String): String? {
  // NetworkInterface.getByName returns null for an unknown name, which callers turn into their
  // fallback address.
  val dockerBridgeNetworkInterface = NetworkInterface.getByName(networkInterfaceName) ?: return null

  return getInterfaceHostAddress(dockerBridgeNetworkInterface.interfaceAddresses) ?: error(
    "Host address for network interface $networkInterfaceName is absent")
}

private fun getDockerForMacHostAddress(): String {
  LOG.debug("Using $HOST_DOCKER_INTERNAL_DNS_NAME host machine address available for Docker for Mac 18.03+")
  return HOST_DOCKER_INTERNAL_DNS_NAME
}

fun getDockerForWindowsHostAddress(): String {
  LOG.debug("Using $HOST_DOCKER_INTERNAL_DNS_NAME host machine address available for Docker Desktop for Windows 18.03+")
  return HOST_DOCKER_INTERNAL_DNS_NAME
}

fun getDockerCloudConfiguration(accountName: String?): DockerCloudConfiguration {
  // isNullOrBlank rejects null, empty and whitespace-only names, and its contract lets accountName
  // be used as non-null below.
  if (accountName.isNullOrBlank()) {
    error("Docker account not specified")
  }
  val account = RemoteServersManager.getInstance()
    .findByName(accountName, DockerCloudType.getInstance()) ?: error("Docker account not found")
  // Throws ClassCastException if the account found has some other configuration type.
  return account.configuration as DockerCloudConfiguration
}

private fun getInterfaceHostAddress(interfaceAddresses: Iterable<InterfaceAddress>): String? {
  var resultAddress: String? = null
  for (address in interfaceAddresses) {
    // broadcast property is not `null` for IPv4 addresses
    if (address.broadcast != null) {
      return address.address.hostAddress
    }
    resultAddress = address.address.hostAddress
  }
  return resultAddress
}

fun getDockerEngineAddress(configuration: DockerCloudConfiguration): String? {
  val apiUrl = configuration.apiUrl
  return if (DockerEngineUtil.isUnixSocket(configuration)) {
    if (SystemInfo.isWindows) {
      error("Unix domain socket $apiUrl is not supported on Windows")
    }
    // A Unix socket has no network host, so no engine address exists.
    null
  }
  else {
    URI(apiUrl).host
  }
}
