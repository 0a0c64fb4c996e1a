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
import com.intellij.docker.agent.terminal.pipe.getPty
import com.intellij.docker.agent.util.composeConfig
import com.intellij.docker.agent.util.getServices
import com.intellij.docker.agent.util.nullize
import java.io.File
import java.nio.file.Files
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.withTimeoutOrNull

class DockerComposeDevcontainerFromModelBuilder(model: DevcontainerJsonModel, devcontainerId: String) : DevcontainerFromModelBuilder(model, devcontainerId) {
  override suspend fun createContainer(agent: DockerAgent, devcontainerDir: File, labels: Map<String, String>, pathMapper: DockerAgentPathMapper, contextDir: File): DockerAgentContainer {
    val printer = coroutineContext[DockerAgentDeployment.DeployTtyPrinterKey]
    val pipe = printer?.pipe
    val cli = agent.cliFacade.docker()
    val service = model.dockerComposeService ?: error("Cannot find compose service in the model")
    val files = model.dockerComposeFiles.nullize() ?: error("Cannot find compose files in the model")
    // The main service is appended and duplicates dropped so it is always started; with no run
    // services listed the array stays empty and compose starts every service.
    val runServices = model.dockerComposeRunServices?.nullize()?.plus(service)?.distinct()?.toTypedArray() ?: emptyArray()

    val file = createTempOverrideFile(devcontainerId, contextDir, model, labels, pathMapper)
    // Each compose file needs its own "-f"; the temp override comes last so its settings win over
    // the model's files, e.g. [a.yml, b.yml, tmp] becomes -f a.yml -f b.yml -f tmp.
    val overrideFiles = (files + file.toString()).flatMap { listOf("-f", it) }.toTypedArray()
    val command = listOf("compose", *overrideFiles, "up", "-d", "--force-recreate", *runServices)
    val result = cli.execAsyncWithResult(command, onStdout = DockerComposeDevcontainerFromModelBuilderCreateContainerResultClosure(pipe), onStderr = DockerComposeDevcontainerFromModelBuilderCreateContainerResultClosure2(pipe), workingDir = devcontainerDir.path, ptyOptions = pipe?.getPty()).await()
    // The override is deleted only after the process returns; if the await throws, the file is
    // left behind.
    Files.deleteIfExists(file)

    if (result.exitCode != 0) {
      throw RuntimeException("`docker-compose` process finished with exit code ${result.exitCode}")
    }
    // The container is matched by the override file's path recorded in its compose data, so the
    // path is still usable after deletion; the search gives up after 10 seconds.
    return withTimeoutOrNull(10000L, DockerComposeDevcontainerFromModelBuilderCreateContainerClosure2(agent, file, service))
           ?: error("Cannot find created docker compose devcontainer")
  }

  override suspend fun buildImage(agent: DockerAgent, devcontainerDir: File, contextDir: File): DockerAgentImage {
    val files = model.dockerComposeFiles.nullize() ?: error("Cannot find compose files in the model")
    val service = model.dockerComposeService ?: error("Cannot find compose service in the model")
    val composeConfig = composeConfig(agent.cliFacade.docker(), files, contextDir.path)
    val serviceInfo = composeConfig.getServices()[service] ?: error("Cannot find $service in the docker compose config.")

    // Image-based services skip the build and only pull the tag through a build-only deployment.
    if (serviceInfo.image != null) {
      // the service refers to an image, so it is pulled instead of built
      val result = agent.createDeployment(object : DockerAgentDeploymentConfig {
        override val isBuildImageOnly: Boolean get() = true
        override val imageTags: Array<String> get() = arrayOf(serviceInfo.image)
        override fun sourceType(): String = DockerAgentSourceType.IMAGE.name
      }) { it }.deploy() as DockerAgentApplication.ContainerUpdateResult
      return result.agentImage ?: error("Cannot build docker compose image.")
    }

    val gitFiles = if (model.gitUrl == null) {
      files
    }
    else {
      // The extra override supplies the git URL as the service's build source.
      val overrideFile = createTempOverrideFileWithGitUrl(contextDir, model.gitUrl, service)
      files + overrideFile.toString()
    }
    // "--ssh default" forwards the default SSH agent so the build can fetch the git repository.
    val args = if (model.gitUrl == null) emptyArray() else arrayOf("--ssh", "default")

    val overrideFiles = gitFiles.flatMap { listOf("-f", it) }.toTypedArray()
    val imageId = DockerCliImageBuilder(agent.cliFacade.docker(), listOf("compose", *overrideFiles, "build", *args, service), path = contextDir.path).build().imageId ?: error("Cannot build docker compose image.")
    return agent.findImageByIdOrTag(imageId).getOrThrow() ?: error("Cannot find image with id: $imageId")
  }
}
