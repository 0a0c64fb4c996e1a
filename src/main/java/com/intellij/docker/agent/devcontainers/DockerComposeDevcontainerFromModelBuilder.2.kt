package com.intellij.docker.agent.devcontainers

import com.intellij.docker.agent.DockerAgentPathMapper
import com.intellij.docker.agent.compose.beans.DockerComposeConfiguration
import com.intellij.docker.agent.compose.beans.DockerComposeConfigurationSerializer
import com.intellij.docker.agent.compose.beans.DockerComposeEnvironment
import com.intellij.docker.agent.compose.beans.DockerComposePort
import com.intellij.docker.agent.compose.beans.ServiceVolume
import com.intellij.docker.agent.compose.beans.v2.DockerComposeConfigurationV2Builder
import com.intellij.docker.agent.compose.beans.v2.DockerComposeVolumeV2
import com.intellij.docker.agent.settings.DockerMount
import com.intellij.docker.agent.settings.DockerPortBindingImpl
import com.intellij.docker.agent.util.toJson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.StringWriter
import java.math.BigInteger
import java.nio.file.Files
import java.nio.file.Path
import java.security.MessageDigest
import kotlin.io.path.writeText

private suspend fun createTempOverrideFile(contextDir: File): Path = withContext(Dispatchers.IO) {
  kotlin.io.path.createTempFile(
    contextDir.toPath(),
    "devcontainer-docker-compose.override.",
    ".yml",
  )
}

suspend fun createTempOverrideFileWithGitUrl(contextDir: File, gitUrl: String, service: String): Path {
  val path = createTempOverrideFile(contextDir)
  val model = DockerComposeConfigurationV2Builder().apply {
    this.addService(service)
      .withBuild(gitUrl)
  }.build()

  return writeModel(path, model)
}

private suspend fun writeModel(path: Path, model: DockerComposeConfiguration): Path {
  val writer = StringWriter()
  DockerComposeConfigurationSerializer.newInstance().serialize(writer, model)
  withContext(Dispatchers.IO) {
    path.writeText(writer.toString())
  }

  return path
}

suspend fun createTempOverrideFile(
  devcontainerId: String,
  contextDir: File,
  model: DevcontainerJsonModel,
  labels: Map<String, String>,
  pathMapper: DockerAgentPathMapper,
): Path {
  val path = createTempOverrideFile(contextDir)

  val composeModel = createComposeModel(devcontainerId, contextDir, model, labels, pathMapper)
  return writeModel(path, composeModel)
}

private fun createComposeModel(
  devcontainerId: String,
  contextDir: File,
  model: DevcontainerJsonModel,
  labels: Map<String, String>,
  pathMapper: DockerAgentPathMapper,
): DockerComposeConfiguration {
  val configuration = DockerComposeConfigurationV2Builder()

  val mounts = buildList {
    model.mounts?.let { addAll(it) }
    // The workspace mount is appended after the other mounts.
    model.workspaceMount?.let { add(it) }
  }

  val volumes = mounts.map { mount -> ServiceVolume.longSyntax(mount.type, pathMapper.mapPath(mount.source), mount.target, mount.readonly) }
    .toTypedArray()

  // A devcontainer model without dockerComposeService fails here with a NullPointerException.
  val serviceBuilder = configuration.addService(model.dockerComposeService!!)
  model.dockerFile?.let { dockerFile ->
    serviceBuilder.withImage(getOverriddenImageName(contextDir, dockerFile))
    serviceBuilder.withBuild(".", dockerFile)
  }
  model.init?.let { serviceBuilder.withInit(it) }
  model.privileged?.let { serviceBuilder.withPrivileged(it) }
  model.containerEnv?.let { serviceBuilder.withEnvironment(it) }
  val backendPortBinding = DockerPortBindingImpl().apply {
    containerPort = 12345
    hostIp = "0.0.0.0"
  }

  // unparsable app ports are skipped
  val ports = listOf(backendPortBinding) + (model.appPort?.mapNotNull { address ->
    runCatching { DockerPortBindingImpl.fromString(address) }.getOrNull()
  } ?: emptyList())

  serviceBuilder.withPorts(ports.map { DockerComposePort(
    it.hostIp,
    it.hostPort,
    it.containerPort,
    when (val protocol = it.protocol) {
      "tcp" -> DockerComposePort.Protocol.TCP
      "udp" -> DockerComposePort.Protocol.UDP
      else -> DockerComposePort.Protocol.TCP
    }
  )})
  model.containerUser?.let {
    serviceBuilder.withUser(it)
  }

  val configLabels = mutableMapOf<String, String>().apply {
    // Caller labels go in first, so the devcontainer keys below overwrite any colliding entries.
    putAll(labels)
    put("com.intellij.devcontainer.id", devcontainerId)
    // This must stay equal to the container port of backendPortBinding. Both come from the same
    // field.
    put("com.intellij.devcontainer.backend.port", backendPortBinding.containerPort.toString())
    model.shutdownAction?.let { put("com.intellij.devcontainer.shutdown.action", it.name) }
    // Label values are strings, so structured values are stored as JSON.
    model.postStartCommand?.let { put("com.intellij.devcontainer.on.start", it.toJson()) }
    model.remoteEnv?.let { put("com.intellij.devcontainer.backend.envs", it.toJson()) }
    model.name?.let { put("com.intellij.devcontainer.presentable.name", it) }
    model.dockerComposeRunServices?.let {
      put("com.intellij.devcontainer.compose.services", it.joinToString(","))
    }
  }

  serviceBuilder.withLabels(DockerComposeEnvironment(configLabels))

  // The shell override applies unless overrideCommand is explicitly false. Non-empty feature
  // entrypoints force it even then.
  if (model.overrideCommand != false || model.featureSet?.entrypoints?.isEmpty() == false) {
    serviceBuilder.withCommand(*(model.featureSet?.overrideCommand?.toTypedArray() ?: DevcontainerFromModelBuilder.DEFAULT_OVERRIDE_COMMAND))
    serviceBuilder.withEntrypoint(arrayOf("/bin/sh"))
  }

  model.securityOpt?.let { serviceBuilder.withSecurityOpt(*it.toTypedArray()) }
  model.capAdd?.let { serviceBuilder.withCapAdd(*it.toTypedArray()) }
  serviceBuilder.withBindVolumes(volumes)

  volumes.filter { it.type == "volume" }
    .forEach { volume ->
      val source = volume.source!!
      configuration.addVolume(source, DockerComposeVolumeV2().apply {
        this.external = isExternal(source, mounts)
      })
    }

  return configuration.build()
}

private fun isExternal(source: String, mounts: List<DockerMount>): Boolean {
  // Only an explicit external = false makes a volume non-external. A missing mount or a null flag
  // counts as external.
  return mounts.firstOrNull { it.source == source }?.external != false
}

private fun getOverriddenImageName(contextDir: File, dockerFile: String): String {
  val filePath = contextDir.toPath().resolve(dockerFile)
  // A missing Dockerfile fails here, before any hashing.
  if (!Files.exists(filePath)) {
    throw IllegalStateException("File $dockerFile is not found at $contextDir")
  }
  val content = Files.readString(filePath)
  val messageDigest = MessageDigest.getInstance("MD5")
  val digested = messageDigest.digest((contextDir.path + content).toByteArray(Charsets.UTF_8))
  // BigInteger drops leading zero bytes, so the hex digest can be shorter than 32 characters. The
  // tag depends only on the context path and the Dockerfile text.
  val digestInHex = BigInteger(1, digested).toString(16)
  return "jb-devcontainer-$digestInHex"
}
