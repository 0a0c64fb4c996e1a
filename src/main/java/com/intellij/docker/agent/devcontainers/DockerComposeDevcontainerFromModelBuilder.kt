/*
 * Turns a devcontainer model that uses Docker Compose into a running container or a built image.
 * To create a container, the model is written as a temporary compose override file in the context
 * directory. That file is added after the project's own compose files and passed to `docker
 * compose up`, and it is deleted when the process ends. The new container is then looked up by the
 * override path and the service name. To build an image, a service that names an image is deployed
 * as build-only. Any other service is built through compose, with an added Git-URL override when
 * the model has one.
 */
package com.intellij.docker.agent.devcontainers

import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentApplication
import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.DockerAgentDeployment
import com.intellij.docker.agent.DockerAgentDeploymentConfig
import com.intellij.docker.agent.DockerAgentImage
import com.intellij.docker.agent.DockerAgentPathMapper
import com.intellij.docker.agent.DockerAgentSourceType
import com.intellij.docker.agent.cli.model.DockerCliImageBuilder
import com.intellij.docker.agent.terminal.pipe.pty
import com.intellij.docker.agent.util.composeConfig
import com.intellij.docker.agent.util.getServices
import com.intellij.docker.agent.util.nullize
import java.io.File
import java.nio.file.Files
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.withTimeoutOrNull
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
import java.io.StringWriter
import java.math.BigInteger
import java.nio.file.Path
import java.security.MessageDigest
import kotlin.io.path.writeText

class DockerComposeDevcontainerFromModelBuilder(model: DevcontainerJsonModel, devcontainerId: String) : DevcontainerFromModelBuilder(model, devcontainerId) {
  /**
   * Fails before any file is written unless the model names a compose service and at least one
   * compose file. Process output goes to the deploy printer's pipe only when one is in the
   * coroutine context, and the pty option is used only then.
   */
  override suspend fun createContainer(agent: DockerAgent, devcontainerDir: File, labels: Map<String, String>, pathMapper: DockerAgentPathMapper, contextDir: File): DockerAgentContainer {
    val printer = coroutineContext[DockerAgentDeployment.DeployTtyPrinterKey]
    val pipe = printer?.pipe
    val cli = agent.cliFacade.docker()
    val service = model.dockerComposeService ?: error("Cannot find compose service in the model")
    val files = model.dockerComposeFiles.nullize() ?: error("Cannot find compose files in the model")
    // The main service is appended and duplicates are removed, e.g. ["db", "app"] with service
    // "app" stays ["db", "app"]. A null or empty list gives no service arguments, so `up` gets no
    // service names.
    val runServices = model.dockerComposeRunServices?.nullize()?.plus(service)?.distinct()?.toTypedArray() ?: emptyArray()

    val file = createTempOverrideFile(devcontainerId, contextDir, model, labels, pathMapper)
    // E.g. files ["a.yml", "b.yml"] become -f a.yml -f b.yml -f <override>. The override comes
    // last so that its settings are merged over the project files.
    val overrideFiles = (files + file.toString()).flatMap { listOf("-f", it) }.toTypedArray()
    // --force-recreate replaces existing containers even when their configuration is unchanged, so
    // the new labels, ports and command always take effect.
    val command = listOf("compose", *overrideFiles, "up", "-d", "--force-recreate", *runServices)
    val result = try {
      cli.execAsyncWithResult(command, stdoutListener = DockerComposeDevcontainerFromModelBuilderCreateContainerResultClosure(pipe), stderrListener = DockerComposeDevcontainerFromModelBuilderCreateContainerResultClosure2(pipe), workingDirectory = devcontainerDir.path, options = pipe?.pty).await()
    }
    finally {
      // The override is deleted once the process returns or the await throws.
      Files.deleteIfExists(file)
    }

    // By this point the override file is already deleted, so a failed run leaves nothing behind in
    // the context directory.
    if (result.exitCode != 0) {
      throw RuntimeException("`docker-compose` process finished with exit code ${result.exitCode}")
    }
    // The lookup gets the override path and service name. If it gives no container within 10000
    // ms, the result is null and the error below is raised.
    return withTimeoutOrNull(10000L, DockerComposeDevcontainerFromModelBuilderCreateContainerClosure2(agent, file, service))
           ?: error("Cannot find created docker compose devcontainer")
  }

  override suspend fun buildImage(agent: DockerAgent, devcontainerDir: File, contextDir: File): DockerAgentImage {
    val files = model.dockerComposeFiles.nullize() ?: error("Cannot find compose files in the model")
    val service = model.dockerComposeService ?: error("Cannot find compose service in the model")
    // The compose config is read from the merged project files, resolved in the context directory,
    // to find out how the service is defined.
    val composeConfig = agent.cliFacade.docker().composeConfig(files, contextDir.path)
    val serviceInfo = composeConfig.getServices()[service] ?: error("Cannot find $service in the docker compose config.")

    if (serviceInfo.image != null) {
      // the service refers to an image, so it is pulled instead of built
      val result = agent.createDeployment(object : DockerAgentDeploymentConfig {
        override fun isBuildImageOnly(): Boolean = true
        override fun getImageTags(): Array<String> = arrayOf(serviceInfo.image)
        override fun sourceType(): String = DockerAgentSourceType.IMAGE.name
      }) { it }.deploy() as DockerAgentApplication.ContainerUpdateResult
      return result.agentImage ?: error("Cannot build docker compose image.")
    }

    val overrideFile: Path? = if (model.gitUrl == null) {
      null
    }
    else {
      createTempOverrideFileWithGitUrl(contextDir, model.gitUrl, service)
    }
    val gitFiles = if (overrideFile == null) files else files + overrideFile.toString()
    // --ssh default forwards the default SSH agent into the build, and it is passed only together
    // with the Git-URL override.
    val args = if (model.gitUrl == null) emptyArray() else arrayOf("--ssh", "default")

    val overrideFiles = gitFiles.flatMap { listOf("-f", it) }.toTypedArray()
    val imageId = try {
      DockerCliImageBuilder(agent.cliFacade.docker(), listOf("compose", *overrideFiles, "build", *args, service), workingDirectory = contextDir.path).build().imageId
    }
    finally {
      // The override file is removed whether the build succeeds or throws. The elvis below turns a
      // null image id into an error.
      overrideFile?.let { Files.deleteIfExists(it) }
    } ?: error("Cannot build docker compose image.")
    return agent.findImageByIdOrTag(imageId).getOrThrow() ?: error("Cannot find image with id: $imageId")
  }
}

/**
 * The file is created inside the context directory on the IO dispatcher. It has a fixed prefix and
 * a .yml suffix, and a generated middle part keeps concurrent runs apart.
 */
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

/**
 * The model is serialized in memory first, so only the file write runs on the IO dispatcher.
 */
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

  // Explicit mounts come first and the workspace mount is appended last, when present.
  val mounts = buildList {
    model.mounts?.let { addAll(it) }
    model.workspaceMount?.let { add(it) }
  }

  // Only each mount's source goes through the path mapper. The target and the read-only flag are
  // used as given.
  val volumes = mounts.map { mount -> ServiceVolume.longSyntax(mount.type, pathMapper.mapPath(mount.source), mount.target, mount.readonly) }
    .toTypedArray()

  val serviceBuilder = configuration.addService(model.dockerComposeService!!)
  // The image tag depends on the Dockerfile content, so an unchanged Dockerfile in the same
  // context gets the same tag. The build uses "." as context with that Dockerfile.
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

  // The backend binding always comes first. Protocol "udp" maps to UDP, and any other value,
  // including null, maps to TCP.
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

  // Caller labels are added first, so the fixed devcontainer keys below overwrite any caller label
  // with the same name.
  val configLabels = mutableMapOf<String, String>().apply {
    putAll(labels)
    put("com.intellij.devcontainer.id", devcontainerId)
    put("com.intellij.devcontainer.backend.port", backendPortBinding.containerPort.toString())
    model.shutdownAction?.let { put("com.intellij.devcontainer.shutdown.action", it.name) }
    // The start command and remote environment are stored as JSON strings, because label values
    // are plain strings.
    model.postStartCommand?.let { put("com.intellij.devcontainer.on.start", it.toJson()) }
    model.remoteEnv?.let { put("com.intellij.devcontainer.backend.envs", it.toJson()) }
    model.name?.let { put("com.intellij.devcontainer.presentable.name", it) }
    model.dockerComposeRunServices?.let {
      put("com.intellij.devcontainer.compose.services", it.joinToString(","))
    }
  }

  serviceBuilder.withLabels(DockerComposeEnvironment(configLabels))

  // The command and entrypoint are overridden unless overrideCommand is explicitly false, and they
  // are also overridden whenever features declare entrypoints. The command falls back to the
  // default when the feature set gives none.
  if (model.overrideCommand != false || model.featureSet?.entrypoints?.isEmpty() == false) {
    serviceBuilder.withCommand(*(model.featureSet?.overrideCommand?.toTypedArray() ?: DevcontainerFromModelBuilder.DEFAULT_OVERRIDE_COMMAND))
    serviceBuilder.withEntrypoint(*arrayOf("/bin/sh"))
  }

  model.securityOpt?.let { serviceBuilder.withSecurityOpt(*it.toTypedArray()) }
  model.capAdd?.let { serviceBuilder.withCapAdd(*it.toTypedArray()) }
  serviceBuilder.withBindVolumes(volumes)

  // Every named volume used by the service is also declared at the top level. Compose needs this
  // before a service can reference it.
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
  // Only an explicit external = true makes a volume external. A missing mount or a null flag counts
  // as non-external, so compose creates the volume.
  return mounts.firstOrNull { it.source == source }?.external == true
}

/**
 * Throws if the Dockerfile does not exist under the context directory.
 */
private fun getOverriddenImageName(contextDir: File, dockerFile: String): String {
  val filePath = contextDir.toPath().resolve(dockerFile)
  if (!Files.exists(filePath)) {
    throw IllegalStateException("File $dockerFile is not found at $contextDir")
  }
  val content = Files.readString(filePath)
  val messageDigest = MessageDigest.getInstance("MD5")
  // The MD5 input is the context path followed by the file content. A different directory
  // therefore gives a different tag even when the content is identical.
  val digested = messageDigest.digest((contextDir.path + content).toByteArray(Charsets.UTF_8))
  // With signum 1 the value is non-negative. Leading zero digits are dropped, so the hex part can
  // be shorter than 32 characters.
  val digestInHex = BigInteger(1, digested).toString(16)
  return "jb-devcontainer-$digestInHex"
}
