/*
 * Works out the compose files, working directory, project name and environment for a Docker
 * Compose deployment task, then builds and runs either a restart or an up command for it. The
 * constructor computes these values from one task. A later call to appendDeploymentTask replaces
 * the files, folder, name and DeployInfo with those of the new task, adds that task's variables to
 * the merged environment, and drops the cached navigatable. deployAsync starts a coroutine closure
 * that calls doDeploy, which reads the current deployInfo, project name and merged environment
 * when it runs. The top-level helpers validate the files, take the working directory from the
 * first file and choose the project name.
 */
package com.intellij.docker.runtimes.deploy

import com.intellij.docker.DockerComposeDownOptions
import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.agent.ApiTaskException
import com.intellij.docker.agent.compose.beans.DockerComposeConfiguration
import com.intellij.docker.agent.compose.beans.v1.DockerComposeConfigurationV1
import com.intellij.docker.agent.compose.beans.v2.DockerComposeConfigurationV2
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.docker.compose.cli.DockerComposeCliUtil
import com.intellij.docker.compose.configuration.beans.parse.DockerComposeFileConfigurationProvider
import com.intellij.docker.debug.DeploymentConfigTransformer
import com.intellij.docker.deploymentSource.DockerComposeDeploymentSourceType
import com.intellij.docker.getSourceFile
import com.intellij.docker.runtimes.ComposeCliExecutor
import com.intellij.docker.runtimes.ComposeDeploymentRuntime
import com.intellij.docker.runtimes.ComposeServiceStatus
import com.intellij.docker.runtimes.DockerRuntimeContext
import com.intellij.docker.runtimes.DockerRuntimeNavigatable
import com.intellij.docker.runtimes.DockerRuntimeVirtualFileNavigatable
import com.intellij.docker.runtimes.deploy.DockerComposeDeployer.DeployInfo
import com.intellij.docker.runtimes.launch
import com.intellij.execution.process.ProcessNotCreatedException
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.EDT
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.util.io.FileUtil
import com.intellij.remoteServer.runtime.deployment.DeploymentTask
import com.intellij.remoteServer.util.ServerRuntimeException
import com.intellij.util.ArrayUtilRt
import com.intellij.util.concurrency.SynchronizedClearableLazy
import com.intellij.util.text.nullize
import java.io.File
import java.nio.file.Paths
import java.util.LinkedList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.future.await
import kotlinx.coroutines.withContext

private val logger by lazy {
    logger<DockerComposeDeployer>()
}

/**
 * Restart is chosen only when exactly one service is selected, neither force-recreate nor
 * force-build is set, and that service is UP. For example, services ["web"] with web UP gives
 * restart, while ["web","db"], or [] meaning all services, gives up.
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

    // A service the runtimes manager doesn't know yields a null status, which is not UP, so the up
    // command is used.
    val serviceStatus = (context.runtimesManager.findComposeService(composeProject, services[0]))?.serviceStatus
    return serviceStatus == ComposeServiceStatus.UP
}

/**
 * Public variant that derives the files and working directory itself, so it throws
 * ServerRuntimeException when no compose file is set or one can't be read.
 */
fun DeploymentTask<DockerDeploymentConfiguration>.computeComposeProjectName(context: DockerRuntimeContext): String {
    val composeFiles = this.getComposeFiles()
    return computeComposeProjectName(context, composeFiles, computeWorkingDir(composeFiles))
}

// Explicit name first, then the name declared in the compose configuration, then one derived from the working dir
private fun DeploymentTask<DockerDeploymentConfiguration>.computeComposeProjectName(context: DockerRuntimeContext,
                                                                                   composeFiles: List<File>,
                                                                                   workdir: File): String {
    // nullize(true) treats a blank configured name as absent, so a whitespace-only name falls
    // through to the compose configuration lookup.
    return configuration.composeProjectName.nullize(true) ?: run {
        val parser = DockerComposeFileConfigurationProvider.getInstance()
        val deployInfo = DeployInfo(composeFiles, this)
        // A parse failure is logged and treated as having no name. V1 configurations also give
        // null. Both fall through to a name derived from the working directory and the env file.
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
    // The primary path goes first, so it decides the working directory and the navigation target.
    // A null primary path is skipped, and paths that getSourceFile can't resolve are dropped.
    val paths = LinkedList<String?>()
    paths.add(configuration.sourceFilePath)
    paths.addAll(configuration.secondarySourceFiles)

    val composeFiles = paths
      .filterNotNull()
      .mapNotNull {
        getSourceFile(project, it)
      }

    return composeFiles
}

/**
 * The empty-name filter checks the untrimmed name. If two names are equal after trimming,
 * associate keeps the later value.
 */
private fun getTaskEnvironment(task: DeploymentTask<DockerDeploymentConfiguration>): Map<String, String> =
  task.configuration.envVars
    .filter { it.name.isNotEmpty() }
    .associate { it.name.trim() to it.value.trim() }

@Throws(ServerRuntimeException::class)
private fun computeWorkingDir(composeFiles: List<File>): File {
    validateComposeFiles(composeFiles)
    // The working directory is the parent of the first compose file, after validation guarantees
    // that the list is non-empty.
    return composeFiles[0].parentFile
}

@Throws(ServerRuntimeException::class)
private fun validateComposeFiles(files: List<File>) {
    if (files.isEmpty()) throw ServerRuntimeException("Compose file is not specified")
    // Only the first missing or non-regular file is reported.
    files.firstOrNull { !it.exists() || !it.isFile }?.let { throw ServerRuntimeException("Can't read compose file at $it") }
}

class DockerComposeDeployer(internal val context: DockerRuntimeContext, task: DeploymentTask<DockerDeploymentConfiguration>) : DockerDeployer<ComposeDeploymentRuntime> {
  /**
   * Reads the task's configuration values once, at construction. Later changes to the
   * configuration need a new DeployInfo, as appendDeploymentTask creates.
   */
  class DeployInfo(val composeFiles: List<File>, val task: DeploymentTask<DockerDeploymentConfiguration>) {
    val deployment: DockerDeploymentConfiguration = task.configuration
    val downOptions: DockerComposeDownOptions = deployment.copyComposeDownOptions()
    val envFile: String? = deployment.envFilePath
    /**
     * Stored as an array so it can be spread into the vararg withServices of the restart command.
     */
    val services = ArrayUtilRt.toStringArray(deployment.services)
  }

  val cliExecutor = ComposeCliExecutor(context)

  /**
   * Accumulates variables from the initial task and every appended task. A later task overwrites
   * the same name, and names it doesn't define keep their earlier values.
   */
  private val myMergedEnvironment = LinkedHashMap<String, String>()

  internal var workDirectory: File

  internal var composeProjectName: String

  internal var deployInfo: DeployInfo

  /**
   * The working directory must be computed before the project name, because the fallback name is
   * derived from it. Computing it first also validates the files before anything else is stored.
   */
  init {
    val composeFiles = task.getComposeFiles()
    deployInfo = DeployInfo(composeFiles, task)
    workDirectory = computeWorkingDir(composeFiles)
    composeProjectName = task.computeComposeProjectName(context, composeFiles, workDirectory)
    myMergedEnvironment.putAll(getTaskEnvironment(task))
  }

  fun getWorkDirectory(): File = workDirectory

  fun getComposeProjectName(): String = composeProjectName

  @Throws(ServerRuntimeException::class)
  internal fun appendDeploymentTask(newDeploymentTask: DeploymentTask<DockerDeploymentConfiguration>) {
    val newComposeFiles = newDeploymentTask.getComposeFiles()
    val newWorkingDirectory = computeWorkingDir(newComposeFiles)

    if (!FileUtil.filesEqual(newWorkingDirectory, workDirectory)) {
      logger.debug("Merging compose deployments from different folders: current work-dir: $workDirectory, requested: $newWorkingDirectory")
    }

    composeProjectName = newDeploymentTask.computeComposeProjectName(context, newComposeFiles, newWorkingDirectory)
    workDirectory = newWorkingDirectory
    deployInfo = DeployInfo(newComposeFiles, newDeploymentTask)
    myMergedEnvironment.putAll(getTaskEnvironment(newDeploymentTask))
    // Cleared so that the next read of runtimeNavigatable rebuilds against the replaced
    // deployInfo.
    runtimeNavigatableLazy.drop()
  }

  override fun deployAsync(callback: DockerDeployerCallback<in ComposeDeploymentRuntime>, displayName: String, enableBuildKit: Boolean) {
    context.launch(block = DockerComposeDeployerDeployAsyncClosure(this, callback, enableBuildKit, displayName))
  }

  internal suspend fun doDeploy(enableBuildKit: Boolean, pipe: DockerTerminalPipe.WithTty) {
    // restart keeps the running container and adds only the one service. The up path takes its
    // options from the deployment configuration.
    val composeBuilder = if (deployInfo.shouldRestartOnDeploy(getComposeProjectName(), context)) {
      DockerComposeCliUtil.buildRestartCommand(context.serverConfiguration).withServices(*deployInfo.services)
    }
    else {
      DockerComposeCliUtil.from(
        DockerComposeCliUtil.buildUpCommand(context.serverConfiguration),
        deployInfo.deployment)
    }

    // A local copy keeps deployInfo.composeFiles unchanged, so navigation and later deploys still
    // see the original files.
    var composeFiles: List<File> = deployInfo.composeFiles
    // An applicable transformer may replace the compose files before the command is run
    ApplicationManager.getApplication()?.getService(DeploymentConfigTransformer::class.java)?.let { transformer ->
      if (transformer.isApplicable(deployInfo.task)) {
        composeFiles = transformer.patchComposeFiles(composeFiles, deployInfo.task)
      }
    }
    composeBuilder.withFiles(composeFiles.map { it.toPath() })
    composeBuilder.withProjectName(getComposeProjectName())
    composeBuilder.withEnvFile(deployInfo.envFile)

    // Both variables are set only on the command's environment, so BuildKit is enabled for this
    // run only.
    if (enableBuildKit) {
      composeBuilder.withEnvironment("COMPOSE_DOCKER_CLI_BUILD", "1")
      composeBuilder.withEnvironment("DOCKER_BUILDKIT", "1")
    }

    try {
      cliExecutor.executeCli(deployInfo.task.project, composeBuilder, pipe = pipe, additionalEnvs = myMergedEnvironment).await()
    }
    catch (e: ApiTaskException) {
      // Failure to start the compose process leads to a notification on the EDT. Other
      // ApiTaskExceptions are logged and not rethrown, so doDeploy returns normally. Any other
      // exception propagates to the caller.
      if (e.cause is ProcessNotCreatedException) {
        withContext(Dispatchers.EDT, DockerComposeDeployerDoDeployClosure3(this, e))
      }
      else {
        logger.warn(e)
      }
    }
  }

  fun getDeployInfo(): DeployInfo = deployInfo

  /**
   * Built on the first read and rebuilt after appendDeploymentTask drops it.
   */
  private val runtimeNavigatableLazy = SynchronizedClearableLazy<DockerRuntimeNavigatable> {
    val project = getDeployInfo().task.project
    DockerRuntimeVirtualFileNavigatable(project, DockerComposeDeployerRuntimeNavigatableLazyClosure1x1(this))
  }

  val runtimeNavigatable: DockerRuntimeNavigatable
    get() = runtimeNavigatableLazy.value
}
