/*
 * Represents a compose application deployed through a deployer, with most of its properties
 * forwarded to that deployer. The companion works out a compose project name by checking an env
 * file first, then the process environment, and finally a cleaned-up form of the directory name.
 */
package com.intellij.docker.runtimes

import com.intellij.docker.DockerComposeDownOptions
import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.agent.compose.cli.DockerComposeDownCliBuilder
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.docker.runtimes.deploy.DockerComposeDeployer
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.remoteServer.runtime.deployment.DeploymentTask
import com.intellij.remoteServer.util.ServerRuntimeException
import com.intellij.util.text.nullize
import java.nio.file.Path
import kotlin.io.path.name

private const val COMPOSE_PROJECT_NAME_ENV = "COMPOSE_PROJECT_NAME"

class ComposeDeploymentRuntime(
  context: DockerRuntimeContext,
  internal val deployer: DockerComposeDeployer,
  override val deployingRuntime: DockerDeployingRuntime,
  project: Project
) : ComposeApplicationRuntime(context, project), DockerDeployedRuntime {

  /**
   * These two are read once at construction, while the getters below ask the deployer again on
   * every access.
   */
  override val executor: ComposeCliExecutor = deployer.cliExecutor
  override val loggingPipe: DockerTerminalPipe.WithTty = deployingRuntime.pipe

  override val runtimeNavigatable: DockerRuntimeNavigatable
    get() = deployer.runtimeNavigatable

  override val task: DeploymentTask<DockerDeploymentConfiguration>
    get() = deployer.deployInfo.task

  override val workDirectory: String
    get() = deployer.workDirectory.path

  override val composeProjectName: String
    get() = deployer.composeProjectName

  override fun redeploy() {
  }

  /**
   * Explicit down options win, and null falls back to the deployer's options; the deployment's env
   * file is added in both cases.
   */
  @Throws(ServerRuntimeException::class)
  override fun downCommand(downOptions: DockerComposeDownOptions?): DockerComposeDownCliBuilder =
    super.downCommand(downOptions ?: deployer.deployInfo.downOptions)
      .withEnvFile(deployer.deployInfo.envFile)

  override fun toString(): String {
    return "@${Integer.toHexString(this.hashCode())} id: $presentableName, [APP][++]"
  }

  companion object {

    /**
     * Lookup order is the env file, then the COMPOSE_PROJECT_NAME variable, then the directory
     * name, so for example a directory "My App.v2" with neither source set yields "myappv2".
     */
    fun computeEnvVarAwareProjectName(workDirectory: Path, envFileName: String? = null): String {
      val fromDotEnv = tryFindProjectNameInEnvFile(workDirectory, envFileName)
      if (fromDotEnv != null) return fromDotEnv
      // nullize(true) turns an empty or blank value into null, so it falls through to the
      // directory name.
      val fromEnv = System.getenv(COMPOSE_PROJECT_NAME_ENV).nullize(true)
      if (fromEnv != null) return fromEnv
      return computeErasedProjectName(workDirectory.name)
    }

    private fun tryFindProjectNameInEnvFile(workDirectory: Path, envFileName: String? = null) : String? {
      // Without an explicit name the file ".env" in the work directory is used.
      val envFile = workDirectory.resolve(envFileName ?: ".env")
      val envFileVf = VfsUtil.findFile(envFile, false) ?: return null
      // A directory at that path is treated the same as a missing file.
      if (envFileVf.isDirectory) return null
      // The first line whose trimmed text begins with the variable name wins, and its value is the
      // trimmed text after the first "=".
      return envFileVf.inputStream.reader().readLines()
        .find { line -> line.trim().startsWith(COMPOSE_PROJECT_NAME_ENV) }
        ?.substringAfter("=")
        ?.trim()
    }

    fun computeErasedProjectName(name: String) : String {
      // Each run of characters outside the class is removed before lowercasing, so "My App.v2"
      // becomes "myappv2".
      return StringUtil.toLowerCase(name.replace(Regex("[^a-zA-Z0-9-_]+"), ""))
    }
  }
}
