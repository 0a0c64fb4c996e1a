package com.intellij.docker.runtimes.deploy

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.getSourceFile
import com.intellij.docker.agent.compose.beans.DockerComposeConfiguration
import com.intellij.docker.agent.compose.beans.v1.DockerComposeConfigurationV1
import com.intellij.docker.agent.compose.beans.v2.DockerComposeConfigurationV2
import com.intellij.docker.compose.configuration.beans.parse.DockerComposeFileConfigurationProvider
import com.intellij.docker.deploymentSource.DockerComposeDeploymentSourceType
import com.intellij.docker.runtimes.ComposeDeploymentRuntime
import com.intellij.docker.runtimes.ComposeServiceStatus
import com.intellij.docker.runtimes.DockerRuntimeContext
import com.intellij.docker.runtimes.deploy.DockerComposeDeployer.DeployInfo
import com.intellij.openapi.diagnostic.logger
import com.intellij.remoteServer.runtime.deployment.DeploymentTask
import com.intellij.remoteServer.util.ServerRuntimeException
import com.intellij.util.text.nullize
import java.io.File
import java.nio.file.Paths
import java.util.LinkedList

private val logger by lazy {
    logger<DockerComposeDeployer>()
}

/**
 * A restart is chosen only for a single service that is already UP, with neither forced recreate
 * nor forced build requested.
 */
private fun DeployInfo.shouldRestartOnDeploy(composeProject: String, context: DockerRuntimeContext): Boolean {
    if (services.size != 1) {
        return false
    }

    if (deployment.isUpForceRecreate) {
        return false
    }

    if (DockerComposeDeploymentSourceType.getInstance().isForceBuild(deployment)) {
        return false
    }

    // A service the runtimes manager cannot find gives a null status, which counts as not UP.
    val serviceStatus = (context.runtimesManager.findComposeService(composeProject, services[0]))?.serviceStatus
    return serviceStatus == ComposeServiceStatus.UP
}

fun DeploymentTask<DockerDeploymentConfiguration>.computeComposeProjectName(context: DockerRuntimeContext): String {
    val composeFiles = this.getComposeFiles()
    return computeComposeProjectName(context, composeFiles, computeWorkingDir(composeFiles))
}

// Explicit name first, then the name declared in the compose configuration, then one derived from the working dir
private fun DeploymentTask<DockerDeploymentConfiguration>.computeComposeProjectName(context: DockerRuntimeContext,
                                                                                   composeFiles: List<File>,
                                                                                   workdir: File): String {
    // A blank or whitespace-only explicit name counts as absent.
    return configuration.composeProjectName.nullize(true) ?: run {
        val parser = DockerComposeFileConfigurationProvider.getInstance()
        val deployInfo = DeployInfo(composeFiles, this)
        // A parse failure is logged and treated like a missing name, so the working-dir fallback
        // still applies; V1 configurations never declare a name.
        runCatching {
            parser
              .getConfigFor(deployInfo.composeFiles.map { it.path }, context.serverConfiguration)
              .accept(object : DockerComposeConfiguration.Visitor<String?> {
                override fun visit(configuration: DockerComposeConfigurationV1) = null

                override fun visit(configuration: DockerComposeConfigurationV2) = configuration.name
              })
        }.onFailure { logger.warn(it) }.getOrNull() ?:
        ComposeDeploymentRuntime.computeEnvVarAwareProjectName(Paths.get(workdir.path),
                                                               deployInfo.envFile.nullize(true))
    }
}

fun DeploymentTask<DockerDeploymentConfiguration>.getComposeFiles(): List<File> {
    // The primary source file always comes first, which makes the first compose file the one that
    // sets the working directory.
    val paths = LinkedList<String?>()
    paths.add(configuration.sourceFilePath)
    paths.addAll(configuration.secondarySourceFiles)

    // Null paths and paths for which getSourceFile returns null are dropped silently, so the
    // result may be shorter than the configured list or empty.
    val composeFiles = paths
      .filterNotNull()
      .mapNotNull {
        getSourceFile(project, it)
      }

    return composeFiles
}

/**
 * Entries with an empty name are dropped; names and values are trimmed, and a later duplicate name
 * overwrites an earlier one.
 */
private fun getTaskEnvironment(task: DeploymentTask<DockerDeploymentConfiguration>): Map<String, String> =
  task.configuration.envVars
    .filter { it.name.isNotEmpty() }
    .associate { it.name.trim() to it.value.trim() }

@Throws(ServerRuntimeException::class)
private fun computeWorkingDir(composeFiles: List<File>): File {
    validateComposeFiles(composeFiles)
    return composeFiles[0].parentFile
}

@Throws(ServerRuntimeException::class)
private fun validateComposeFiles(files: List<File>) {
    if (files.isEmpty()) throw ServerRuntimeException("Compose file is not specified")
    // Only the first missing or non-regular file is reported.
    files.firstOrNull { !it.exists() || !it.isFile }?.let { throw ServerRuntimeException("Can't read compose file at $it") }
}
