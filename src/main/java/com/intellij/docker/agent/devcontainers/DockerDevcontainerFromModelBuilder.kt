/*
 * Turns a devcontainer.json model into a Docker deployment config and deploys it through the
 * agent, either to build only an image or to build and create a container. Both entry points go
 * through deployWithResult, which derives the config, builds via docker buildx build in the
 * context directory and deploys. Tags, source type, mounts and ports are computed once when the
 * config is made, while its other getters read the model on each call.
 */
package com.intellij.docker.agent.devcontainers

import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentApplication
import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.DockerAgentImage
import com.intellij.docker.agent.DockerAgentPathMapper
import com.intellij.docker.agent.cli.model.DockerCliImageBuilder
import com.intellij.docker.agent.cli.model.imageBuildArgs
import java.io.File
import com.github.dockerjava.api.command.CreateContainerCmd
import com.github.dockerjava.api.model.Capability
import com.intellij.docker.agent.DockerAgentDeploymentConfig
import com.intellij.docker.agent.DockerAgentSourceType
import com.intellij.docker.agent.DockerRepoTag
import com.intellij.docker.agent.cli.model.DockerRunCliParser
import com.intellij.docker.agent.impl.CreateContainerCmdConfig
import com.intellij.docker.agent.impl.toValidDockerRepoTag
import com.intellij.docker.agent.settings.DockerEnvVar
import com.intellij.docker.agent.settings.DockerEnvVarImpl
import com.intellij.docker.agent.settings.DockerLabel
import com.intellij.docker.agent.settings.DockerLabelImpl
import com.intellij.docker.agent.settings.DockerMount
import com.intellij.docker.agent.settings.DockerPortBinding
import com.intellij.docker.agent.settings.DockerPortBindingImpl
import com.intellij.docker.agent.util.toJson

/**
 * Builds a Dockerfile-based devcontainer from the given model.
 *
 * @property model of a `devcontainer.json` file.
 */
class DockerDevcontainerFromModelBuilder(model: DevcontainerJsonModel,
                                         devcontainerId: String) : DevcontainerFromModelBuilder(model, devcontainerId) {
  /**
   * Deploys with onlyImage false, then fetches the created container again by id. Throws
   * IllegalStateException when no container id is reported or the lookup finds nothing, and
   * rethrows a failed lookup. devcontainerDir is unused.
   */
  override suspend fun createContainer(agent: DockerAgent,
                                       devcontainerDir: File,
                                       labels: Map<String, String>,
                                       pathMapper: DockerAgentPathMapper,
                                       contextDir: File): DockerAgentContainer {
    val containerId = deployWithResult(false, agent, labels, pathMapper, contextDir).createdAgentContainer?.containerId
    check(containerId != null) { "Cannot create devcontainer" }
    val container = agent.findContainer(containerId).getOrThrow()
    checkNotNull(container) { "Cannot find devcontainer with id: $containerId" }
    return container
  }

  override suspend fun buildImage(agent: DockerAgent, devcontainerDir: File, contextDir: File): DockerAgentImage {
    // Image-only deploy with no labels and an identity path mapper; throws if the result carries
    // no image.
    val deployResult = deployWithResult(true, agent, emptyMap(), DockerAgentPathMapper { it }, contextDir)
    return checkNotNull(deployResult.agentImage) { "Cannot create image" }
  }

  internal suspend fun deployWithResult(onlyImage: Boolean,
                      agent: DockerAgent,
                      labels: Map<String, String>,
                      pathMapper: DockerAgentPathMapper,
                      contextDir: File): DockerAgentApplication.ContainerUpdateResult {
    // onlyImage reaches the deployment only through the config's isBuildImageOnly.
    val config = model.toDeploymentConfig(onlyImage, devcontainerId, labels, contextDir)
    val cli = agent.cliFacade.docker()
    // Build arguments come from the config and the model's gitUrl, and the CLI runs with the
    // context directory as its working directory.
    val imageBuilder = DockerCliImageBuilder(cli,
                                             listOf("buildx", "build") + config.imageBuildArgs(model.gitUrl),
                                             workingDirectory = contextDir.path)
    val deployment = agent.createDeployment(config, pathMapper)
    return deployment.deploy(imageBuilder)
  }
}

private fun dockerLabel(key: String, value: String) : DockerLabel = DockerLabelImpl().apply {
  this.key = key
  this.value = value
}

internal fun DevcontainerJsonModel.toDeploymentConfig(
  onlyImage: Boolean,
  devcontainerId: String,
  labels: Map<String, String>,
  contextDir: File
): DockerAgentDeploymentConfig {
  // A top-level dockerFile wins over build.dockerfile. The name is resolved against contextDir,
  // e.g. "Dockerfile" under /w gives /w/Dockerfile.
  val dockerFile = dockerFile ?: build?.dockerfile
  val dockerfile = dockerFile?.let { File(contextDir, it) }

  val imageTag = when {
    image != null -> arrayOf(image)
    dockerfile != null -> {
      // Dockerfile builds are tagged jb-devcontainer- plus the model name, or plus the
      // devcontainer id when the model is unnamed, passed through toValidDockerRepoTag.
      val tag = DockerRepoTag.fromString("jb-devcontainer-${name ?: devcontainerId}").toValidDockerRepoTag()
      arrayOf(tag.getFullyQualifiedReference())
    }
    else -> emptyArray()
  }

  // An image takes precedence over a Dockerfile. With neither, error throws IllegalStateException
  // and no config is returned.
  val sourceType = when {
    image != null -> DockerAgentSourceType.IMAGE.name
    dockerfile != null -> DockerAgentSourceType.FILE.name
    else -> error("Any build args is not specified")
  }

  val dockerMounts = buildList {
    mounts?.let { addAll(it) }
    workspaceMount?.let { add(it) }
  }

  // Unparseable appPort entries are dropped instead of failing the whole config.
  val appPorts = appPort
                   ?.mapNotNull { runCatching { DockerPortBindingImpl.fromString(it) }.getOrNull() }
                 ?: emptyList()

  // runArgs are parsed as docker run options only to collect the container ports they publish,
  // e.g. "-p 8080:80" contributes 80. If there are no bindings, the result is an empty set.
  val portsFromRunOptions = runArgs?.let {
    val cmdConfig = CreateContainerCmdConfig()
    DockerRunCliParser().also { it.contextFolder = contextDir }.parse(cmdConfig, it.toTypedArray())
    cmdConfig.hostConfig?.portBindings?.bindings?.keys?.map { it.port }
  } ?: emptySet()
  // Merging both sets keeps the backend port off every published container port, e.g. with {12345,
  // 12346} taken the result is 12347.
  val backendPort = findAvailableBackendPort(appPorts.map { it.containerPort }.toSet() + portsFromRunOptions)

  return object : DockerAgentDeploymentConfig {
    override fun isBuildImageOnly() = onlyImage
    override fun getCustomContextFolder(): File = contextDir
    override fun getBuildArgs(): Array<DockerEnvVar>? =
      build?.args?.map { DockerEnvVarImpl(it.key, it.value) }?.toTypedArray()

    override fun getCustomBuildOptions(): Array<String> = buildList {
      build?.target?.let { add("--target"); add(it) }
      // All cacheFrom entries go into one comma-joined --cache-from, e.g. [a, b] gives "a,b". An
      // empty list adds nothing.
      build?.cacheFrom?.takeIf { it.isNotEmpty() }?.let { add("--cache-from"); add(it.joinToString(",")) }
    }.toTypedArray()

    // /bin/sh is dropped only when overrideCommand is explicitly false and there are no feature
    // entrypoints. A null overrideCommand keeps it.
    override fun getEntrypoint(): Array<String>? {
      return if (overrideCommand == false && featureSet?.entrypoints.isNullOrEmpty()) return null
      else arrayOf("/bin/sh")
    }

    // The feature-set command wins. Otherwise, overrideCommand false means no command, and null or
    // true falls back to DEFAULT_OVERRIDE_COMMAND.
    override fun getCommand(): Array<String>? = featureSet?.overrideCommand?.toTypedArray()
                                                ?: if (overrideCommand == false) null
                                                else DevcontainerFromModelBuilder.DEFAULT_OVERRIDE_COMMAND

    // Labels are ordered as default labels, caller labels, then devcontainer metadata. Duplicate
    // keys are kept, postStartCommand and remoteEnv are JSON-encoded, and optional entries appear
    // only when set.
    override fun getLabels(): Array<DockerLabel> {
      val dockerLabels = super.getLabels() ?: emptyArray()
      return buildList {
        addAll(dockerLabels)
        addAll(labels.map { (key, value) -> dockerLabel(key, value) })
        add(dockerLabel("com.intellij.devcontainer.id", devcontainerId))
        add(dockerLabel("com.intellij.devcontainer.backend.port", backendPort.containerPort.toString()))
        shutdownAction?.let { add(dockerLabel("com.intellij.devcontainer.shutdown.action", it.name)) }
        postStartCommand?.let { add(dockerLabel("com.intellij.devcontainer.on.start", it.toJson())) }
        remoteEnv?.let { add(dockerLabel("com.intellij.devcontainer.backend.envs", it.toJson())) }
        name?.let { add(dockerLabel("com.intellij.devcontainer.presentable.name", it)) }
      }.toTypedArray()
    }

    override fun getCustomRunOptions(): Array<String> = runArgs?.toTypedArray() ?: emptyArray()
    override fun getUser(): String? = containerUser
    override fun getEnvVars(): Array<DockerEnvVar>? =
      containerEnv?.map { DockerEnvVarImpl(it.key, it.value) }?.toTypedArray()

    override fun getFile(): File? = dockerfile
    // The backend binding is appended last, so it is published even without appPort.
    override fun getPortBindings(): Array<DockerPortBinding> = (appPorts + backendPort).toTypedArray()
    override fun sourceType(): String = sourceType
    override fun getImageTags(): Array<String> = imageTag
    override fun getContainerCmdConfig(): CreateContainerCmd {
      // On the default command config's host config, a null init or privileged becomes false and
      // mounts are set from dockerMounts. capAdd names must match Capability constants, since
      // valueOf throws otherwise.
      val cmdConfig = super.getContainerCmdConfig()
      cmdConfig.hostConfig?.let { hc ->
        hc.withInit(init == true)
        hc.withPrivileged(privileged == true)
        hc.withSecurityOpts(securityOpt.orEmpty())
        hc.withMounts(dockerMounts.map(DockerMount::toClientMount))
        hc.withCapAdd(*(capAdd?.mapNotNull { Capability.valueOf(it) }?.toTypedArray() ?: emptyArray()))
      }
      return cmdConfig
    }
  }
}

// First container port from 12345 upwards that is not already in use
private fun findAvailableBackendPort(ports: Set<Int>): DockerPortBindingImpl {
  var port = 12345
  while (ports.contains(port)) {
    port++
  }
  return DockerPortBindingImpl().apply {
    containerPort = port
    hostIp = "0.0.0.0"
  }
}
