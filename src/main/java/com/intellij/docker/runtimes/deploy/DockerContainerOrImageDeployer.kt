/*
 * Deploys a Dockerfile, an image or an artifact file to Docker for one deployment task.
 * deployAsync runs the work in a coroutine through context.launch, passing this deployer, the
 * callback, the display name and the BuildKit flag to DeployAsyncLambda. createDeploymentConfig
 * works out the source type and build context, wraps them in DockerAgentDeploymentConfigImpl, and
 * may hand the result to a DeploymentConfigTransformer service. getCustomImageBuilder supplies a
 * BuildKit command-line image builder, and computeRuntimeNavigatable points the runtime at the
 * source file.
 */
package com.intellij.docker.runtimes.deploy

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.agent.DockerAgentDeploymentConfig
import com.intellij.docker.agent.DockerAgentSourceType
import com.intellij.docker.agent.cli.model.DockerCliImageBuilder
import com.intellij.docker.agent.cli.model.imageBuildArgs
import com.intellij.docker.agent.progress.DockerImageBuilder
import com.intellij.docker.cli.CliExecutor
import com.intellij.docker.cli.DockerCliExecutor
import com.intellij.docker.debug.DeploymentConfigTransformer
import com.intellij.docker.deploymentSource.DockerFileDeploymentSourceType
import com.intellij.docker.deploymentSource.DockerImageDeploymentSourceType
import com.intellij.docker.getSourceFile
import com.intellij.docker.runtimes.DockerPhysicalRuntime
import com.intellij.docker.runtimes.DockerRuntimeContext
import com.intellij.docker.runtimes.DockerRuntimeNavigatable
import com.intellij.docker.runtimes.DockerRuntimeVirtualFileNavigatable
import com.intellij.docker.runtimes.launch
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.remoteServer.impl.runtime.deployment.DeploymentTaskImpl
import com.intellij.remoteServer.runtime.deployment.DeploymentTask
import com.intellij.remoteServer.util.ServerRuntimeException
import com.intellij.util.execution.ParametersListUtil
import org.jetbrains.annotations.Nls
import java.io.File

class DockerContainerOrImageDeployer @Throws(ServerRuntimeException::class) constructor(
  internal val context: DockerRuntimeContext,
  internal val task: DeploymentTask<DockerDeploymentConfiguration>,
) : DockerDeployer<DockerPhysicalRuntime<*>> {

  internal val deploymentTask: DeploymentTask<DockerDeploymentConfiguration> = task

  override fun deployAsync(callback: DockerDeployerCallback<in DockerPhysicalRuntime<*>>,
                           @Nls displayName: String,
                           enableBuildKit: Boolean) {
    // The lambda object is built here and then invoked with the launched coroutine's scope, so the
    // deployment runs inside the scope that context.launch provides.
    context.launch { DeployAsyncLambda(this@DockerContainerOrImageDeployer, callback, displayName, enableBuildKit)(this) }
  }

  internal fun computeRuntimeNavigatable(): DockerRuntimeNavigatable {
    // The lookup is passed as a lambda, so the file is found when the navigatable calls it rather
    // than now; it yields null if there is no source file or the file is not in the local file
    // system.
    return DockerRuntimeVirtualFileNavigatable(task.project) {
      getSourceFile(task.project, task.configuration)?.let {
        LocalFileSystem.getInstance().findFileByIoFile(it)
      }
    }
  }

  /**
   * This is a member extension, so callers need this deployer in scope, for example
   * with(deployer), to call it on a config; it returns null whenever BuildKit is disabled.
   */
  internal fun DockerAgentDeploymentConfig.getCustomImageBuilder(
    enableBuildKit: Boolean
  ): DockerImageBuilder? {
    if (enableBuildKit) {
      // The arguments are "build" followed by whatever imageBuildArgs derives from this config.
      val args = listOf("build") + imageBuildArgs()

      val cli = DockerCliExecutor.WithBuildKit().apply {
        // The executor carries the task's project as user data so that it can look the project up
        // later.
        putUserData(CliExecutor.PROJECT_KEY, task.project)
      }
      // Environment variables become a map; if two entries share a name, associate keeps the last
      // value.
      val envs = task.configuration.envVars.associate { it.name to it.value }
      return DockerCliImageBuilder(cli, args, envs, task.project.basePath)
    } else {
      return null
    }
  }

  internal suspend fun createDeploymentConfig(): DockerAgentDeploymentConfig {
    // The val is assigned exactly once in each branch of the when below, which Kotlin's
    // definite-assignment check requires.
    val buildContextPath: File?
    val deploymentSourceType: DockerAgentSourceType =
      when (task.source.type) {
        is DockerFileDeploymentSourceType -> {
          // A null or blank path is rejected first, so it gets its own message instead of a failed
          // file lookup.
          if (task.configuration.sourceFilePath.isNullOrBlank()) throw ServerRuntimeException("Dockerfile not specified")

          buildContextPath = getSourceFile(task.project, task.configuration)
            ?: throw ServerRuntimeException("Dockerfile cannot be found at ${task.configuration.sourceFilePath}")

          DockerAgentSourceType.FILE
        }
        is DockerImageDeploymentSourceType -> {
          buildContextPath = null // Doesn't apply to image deployment
          DockerAgentSourceType.IMAGE
        }
        else -> {
          // Any other source type, such as an artifact, uses the source's own file as the build
          // context but is still deployed as FILE.
          buildContextPath = task.source.file ?: throw ServerRuntimeException("Artifact file not found")
          DockerAgentSourceType.FILE
        }
      }

    val dockerfileConfig = dockerAgentDeploymentConfig(buildContextPath, task.configuration, deploymentSourceType)
    // The transformer applies only to DeploymentTaskImpl tasks. It also needs a running
    // application, a registered service and isApplicable returning true. A null at any step,
    // including a null from transformConfig, falls back to the untransformed config.
    return when (task) {
      is DeploymentTaskImpl<*> -> ApplicationManager.getApplication()
        ?.getService(DeploymentConfigTransformer::class.java)
        ?.takeIf { it.isApplicable(task) }
        ?.transformConfig(dockerfileConfig, task)
      ?: dockerfileConfig
      else -> dockerfileConfig
    }
  }

  private fun dockerAgentDeploymentConfig(buildContextPath: File?,
                                          configuration: DockerDeploymentConfiguration,
                                          deploymentSourceType: DockerAgentSourceType): DockerAgentDeploymentConfig =
    DockerAgentDeploymentConfigImpl(buildContextPath, configuration, this, deploymentSourceType)

  companion object {
    // Null or blank text gives null, not an empty array. Otherwise it is split shell-style, so
    // "run \"a b\"" becomes ["run", "a b"].
    internal fun String?.parseToCommandLine() = takeUnless { it.isNullOrBlank() }?.run { ParametersListUtil.parseToArray(this) }

    private inline fun <reified T> Collection<T>.toTypedArrayOrNull(): Array<T>? = if (isEmpty()) null else toTypedArray()
  }
}
