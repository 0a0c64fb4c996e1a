/*
 * Models one service of a Docker Compose application as a node that groups its containers and runs
 * compose commands limited to that service. The node status is worked out from the child
 * containers, the compose files and a flag saying whether the service is still declared in those
 * files. It is cached in a clearable lazy value until updateParentAndSelfStatus drops it and asks
 * the parent to refresh. Every command is built by DockerComposeCliUtil, given the parent's
 * compose files and project name by fillBuilder, and run through the parent's executeCli. All
 * commands write into one shared tty pipe that is shown in the console tab.
 */
package com.intellij.docker.runtimes

import com.intellij.docker.DockerComposeStatus
import com.intellij.docker.DockerStatus
import com.intellij.docker.DockerTransitionStatus
import com.intellij.docker.agent.cli.compose.AbstractDockerComposeCmdCliBuilder
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.docker.agent.util.DockerComposeData
import com.intellij.docker.agent.util.isComposeFilesLabelSupported
import com.intellij.docker.agent.util.nullize
import com.intellij.docker.compose.ComposeNavigatableHelper
import com.intellij.docker.compose.cli.DockerComposeCliUtil
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.ui.utils.withNaturalSorting
import com.intellij.docker.view.details.DockerLoggingHandlerTab
import com.intellij.execution.services.ServiceViewItemState
import com.intellij.ide.projectView.PresentationData
import com.intellij.openapi.application.readAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiElement
import com.intellij.remoteServer.util.ServerRuntimeException
import com.intellij.util.concurrency.SynchronizedClearableLazy
import java.io.File
import java.util.concurrent.CompletableFuture
import java.util.function.Supplier

abstract class ComposeServiceRuntime(
  context: DockerRuntimeContext,
  val serviceName: String,
  val composeVersion: DockerComposeData.Version,
  project: Project
) : DockerRuntimeBase(context, project), DockerParentRuntime {

  /**
   * Starts as true, so the service is not reported missing before the first
   * updateServiceExistStatus. The field is volatile because the suspend update writes it while
   * status code reads it.
   */
  @Volatile
  private var myServiceExist: Boolean = true

  override val presentableName: String
    get() = serviceName

  /**
   * Computed on first read and kept until drop() in updateParentAndSelfStatus, after which the
   * next read calls createStatus again.
   */
  private val myStatus = SynchronizedClearableLazy<DockerComposeStatus.Service> { createStatus() }

  /**
   * A single pipe serves every command of this service and is attached to the console tab, so the
   * output of all commands appears in that one tab.
   */
  private val myPipe: DockerTerminalPipe.WithTty by lazy { DockerTerminalPipe.WithTty() }

  override val runtimeNavigatable: DockerRuntimeNavigatable? by lazy {
    // Opens the first compose file in the set's iteration order. It gives no target when the set
    // is empty or the local file system cannot find the file.
    DockerRuntimeVirtualFileNavigatable(project) { composeFiles.firstOrNull()?.let { LocalFileSystem.getInstance().findFileByIoFile(it) } }
  }

  override val detailsProvider: DockerRuntimeDetailsProvider = DockerRuntimeDetailsProvider {
    // The details view holds one piped logging tab, fed by the shared pipe.
    listOf(DockerLoggingHandlerTab.Piped(it, this, DockerBundle.messagePointer("ConsoleTab.title"), false).apply { attachPipe(myPipe) })
  }

  abstract val parent: ComposeApplicationRuntime

  abstract val containers: List<DockerApplicationRuntime>

  abstract val composeFiles: Set<File>

  val countOfContainers: Int
    get() = containers.size

  override fun getNodePresentation(state: ServiceViewItemState): PresentationData =
    ComposePresentableDelegate(this).getNodePresentation(state)

  override fun doGetStatus(): DockerStatus = myStatus.value

  final override fun getChildren(): List<DockerRuntimeBase> =
    containers.withNaturalSorting()

  /**
   * The cached status is dropped before the parent is told, so any read of this service's status
   * after the parent update is computed fresh.
   */
  internal fun updateParentAndSelfStatus() {
    myStatus.drop()
    parent.updateStatus()
  }

  internal fun createStatus(): DockerComposeStatus.Service {
    val containers = this.containers
    val multiService = containers.size > 1
    // Compose versions without the compose-files label are reported as an error whatever state the
    // containers are in.
    if (!composeVersion.isComposeFilesLabelSupported()) {
      return DockerComposeStatus.Service(
        ComposeServiceStatus.ERROR,
        multiService,
        DockerBundle.messagePointer("DockerComposeService.unsupported.version.message")
      )
    }
    val connectionConfiguratorId = context.serverConfiguration.customConfiguratorId
    // The lazy delegates put off reading composeFiles and checking files on disk until a branch
    // needs them, so a service with no containers touches neither.
    val composeFilesDelegate = lazy(LazyThreadSafetyMode.NONE) { this.composeFiles }
    val composeFiles by composeFilesDelegate
    // Over SSH this list is always empty, so the missing-files branch can never fire for SSH
    // connections.
    val notExistentComposeFiles by lazy(
      LazyThreadSafetyMode.NONE,
      // Compose files of an SSH connection are paths on the remote host, so they are not looked for here.
      { if (connectionConfiguratorId == "DockerSshConnectionConfigurator") emptyList() else composeFilesDelegate.value.filter { !it.exists() } }
    )

    // Branches are tried in priority order. Example: two containers, all files present, service
    // declared, one running and unhealthy gives UNHEALTHY with multiService true.
    return when {
      containers.isEmpty() -> DockerComposeStatus.Service(ComposeServiceStatus.WITHOUT_CONTAINERS, false)

      notExistentComposeFiles.isNotEmpty() -> {
        DockerComposeStatus.Service(ComposeServiceStatus.ERROR, multiService, filesNotExistsMessage(notExistentComposeFiles, project))
      }

      // The not-declared check is skipped for SSH connections, matching the file check above.
      connectionConfiguratorId != "DockerSshConnectionConfigurator" && !myServiceExist -> {
        DockerComposeStatus.Service(
          ComposeServiceStatus.ERROR, multiService,
          DockerBundle.messagePointer("ComposeServiceRuntime.status.service.not.exit", serviceName, composeFiles.joinToShortenedPathsIfPossible(project), composeFiles.size)
        )
      }

      // Checked before health, so a service whose containers are all stopped shows STOPPED even if
      // a health status is left over.
      containers.all { !it.isRunning() } -> DockerComposeStatus.Service(ComposeServiceStatus.STOPPED, multiService, DockerBundle.messagePointer("ComposeServiceRuntime.status.stopped"))

      // Unhealthy is tested before healthy, so a single unhealthy container outweighs any number
      // of healthy ones.
      isAnyContainerUnhealthy() -> {
        DockerComposeStatus.Service(
          ComposeServiceStatus.UNHEALTHY,
          multiService, null, DockerBundle.messagePointer("Container.health.status.unhealthy")
        )
      }

      isAnyContainerHealthy() -> {
        DockerComposeStatus.Service(
          ComposeServiceStatus.HEALTHY,
          multiService, null, DockerBundle.messagePointer("Container.health.status.healthy")
        )
      }

      else -> DockerComposeStatus.Service(ComposeServiceStatus.UP, multiService)
    }
  }

  internal suspend fun updateServiceExistStatus() {
    // When nullize gives null for the file set, the service counts as not declared. A status
    // refresh runs only when the flag actually changes, which avoids needless parent updates.
    val newService = composeFiles.nullize()?.let { isServiceExist(project, serviceName, it) } ?: false
    val oldService = myServiceExist
    myServiceExist = newService
    if (newService != oldService) {
      updateParentAndSelfStatus()
    }
  }

  override fun toString(): String {
    return "@${Integer.toHexString(hashCode())} id: $serviceName, [SRV]"
  }

  // Only local and WSL connections can see the compose files; a missing file or service marks the service as orphaned
  fun isOrphans(): Boolean {
    val connectionConfiguratorId = context.serverConfiguration.customConfiguratorId
    if (connectionConfiguratorId == "DockerDefaultConnectionConfigurator" ||
        connectionConfiguratorId == "DockerWslConnectionConfigurator"
    ) {
      if (!composeVersion.isComposeFilesLabelSupported()) return false
      // With the label supported, an empty file set counts as orphaned. Otherwise the service is
      // orphaned when any file is gone or the service is no longer declared.
      val files = composeFiles.nullize() ?: return true
      return files.any { !it.exists() } || !myServiceExist
    }
    return false
  }

  fun deleteAllContainers() {
    containers.forEach { it.deleteContainer() }
  }

  /**
   * A lighter status than createStatus: it ignores compose files, declaration and health. For
   * example, one running container out of three gives UP.
   */
  val serviceStatus: ComposeServiceStatus get() {
    return when {
      containers.isEmpty() ->
        ComposeServiceStatus.WITHOUT_CONTAINERS

      isAnyContainerRunning() ->
        ComposeServiceStatus.UP

      else -> ComposeServiceStatus.STOPPED
    }
  }

  @Throws(ServerRuntimeException::class)
  fun scaleService(number: Int): CompletableFuture<Void> {
    // Scaling runs a detached up with a scale count. Negative counts are clamped, so
    // scaleService(-2) scales the service to 0 containers.
    val upCommand = DockerComposeCliUtil.buildUpCommand(this.parent.context.serverConfiguration)
      .withDetached(true)
      .withServices(serviceName)
      .withServiceScaled(serviceName, number.coerceAtLeast(0))

    // Scale, pull, build, exec and run return the CLI future directly, with no transition status
    // shown on the node.
    return this.parent.executeCli(fillBuilder(upCommand, parent), myPipe)
  }

  @Throws(ServerRuntimeException::class)
  fun startService(): CompletableFuture<Void> {
    val startCommand = DockerComposeCliUtil.buildStartCommand(this.parent.context.serverConfiguration)
      .withServices(serviceName)

    val config = this.parent.executeCli(fillBuilder(startCommand, parent), myPipe)
    // Start is wrapped in a STARTING transition around the CLI future.
    return runStatusTransition(DockerTransitionStatus.STARTING, config)
  }

  @Throws(ServerRuntimeException::class)
  fun stopService(): CompletableFuture<Void> {
    val stopCommand = DockerComposeCliUtil.buildStopCommand(this.parent.context.serverConfiguration)
      .withServices(serviceName)

    val config = this.parent.executeCli(fillBuilder(stopCommand, parent), myPipe)
    return runStatusTransition(DockerTransitionStatus.STOPPING, config)
  }

  @Throws(ServerRuntimeException::class)
  fun restartService(): CompletableFuture<Void> {
    val restartCommand = DockerComposeCliUtil.buildRestartCommand(this.parent.context.serverConfiguration)
      .withServices(serviceName)

    val config = this.parent.executeCli(fillBuilder(restartCommand, parent), myPipe)
    // A restart is shown with the same STARTING transition as a start.
    return runStatusTransition(DockerTransitionStatus.STARTING, config)
  }

  @Throws(ServerRuntimeException::class)
  fun pullService(): CompletableFuture<Void> {
    val pullCommand = DockerComposeCliUtil.buildPullCommand(this.parent.context.serverConfiguration)
      .withServices(serviceName)

    return this.parent.executeCli(fillBuilder(pullCommand, parent), myPipe)
  }

  @Throws(ServerRuntimeException::class)
  fun buildService(pull: Boolean = false): CompletableFuture<Void> {
    val buildCommand = DockerComposeCliUtil.buildBuildCommand(this.parent.context.serverConfiguration)
      .withPull(pull)
      .withServices(serviceName)

    return this.parent.executeCli(fillBuilder(buildCommand, parent), myPipe)
  }

  @Throws(ServerRuntimeException::class)
  fun deleteService(stop: Boolean = false, force: Boolean = false): CompletableFuture<Void> {
    // stop and force are passed straight to the rm builder, and both default to false.
    val deleteCommand = DockerComposeCliUtil.buildRmCommand(this.parent.context.serverConfiguration)
      .withStop(stop)
      .withForce(force)
      .withServices(serviceName)

    val config = this.parent.executeCli(fillBuilder(deleteCommand, parent), myPipe)
    return runStatusTransition(DockerTransitionStatus.DELETING, config)
  }

  @Throws(ServerRuntimeException::class)
  fun executeCommand(cmd: Array<String>): CompletableFuture<Void> {
    val execCommand = DockerComposeCliUtil.buildExecCommand(this.parent.context.serverConfiguration)
      .withCmd(cmd)
      .withService(serviceName)

    return this.parent.executeCli(fillBuilder(execCommand, parent), myPipe)
  }

  @Throws(ServerRuntimeException::class)
  fun runCommandInNewContainer(cmd: Array<String>): CompletableFuture<Void> {

    // Files and project name are set here, and fillBuilder then sets them again with the same
    // parent values.
    val execCommand = DockerComposeCliUtil.buildRunCommand(this.parent.context.serverConfiguration)
      .withFiles(parent.composeFilePaths)
      .withProjectName(parent.composeProjectName)
      .withCmd(cmd)
      .withService(serviceName)

    return this.parent.executeCli(fillBuilder(execCommand, parent), myPipe)
  }

  @Throws(ServerRuntimeException::class)
  fun upService(detached: Boolean = false): CompletableFuture<Void> {
    val upCommand = DockerComposeCliUtil.buildUpCommand(this.parent.context.serverConfiguration)
      .withServices(serviceName)
      .withDetached(detached)

    val config = this.parent.executeCli(fillBuilder(upCommand, parent), myPipe)
    return runStatusTransition(DockerTransitionStatus.STARTING, config)
  }

  /**
   * The self-typed builder parameter lets the chained calls return the concrete builder type, so
   * callers keep its specific methods.
   */
  private fun <T : AbstractDockerComposeCmdCliBuilder<T>> fillBuilder(builder: T, parentRuntime: ComposeApplicationRuntime): T {
    return builder.withFiles(parentRuntime.composeFilePaths)
      .withProjectName(parentRuntime.composeProjectName)
  }

  companion object {
    // Returns the service element found in the last of the files that declares it
    internal fun ComposeNavigatableHelper?.findComposeService(project: Project, serviceName: String, files: Set<File>): PsiElement? {
      // Returns null for a disposed project, a null helper or an empty file set. reduceOrNull
      // keeps the last non-null match, so if files a, b and c match in a and c, the element from c
      // is returned.
      if (project.isDisposed) return null
      return this?.let { helper ->
        files.mapNotNull { helper.findComposeService(project, it, serviceName) }.reduceOrNull { _, next -> next }
      }
    }

    private suspend fun isServiceExist(project: Project, serviceName: String, files: Set<File>): Boolean =
      readAction { ComposeNavigatableHelper.getInstance().findComposeService(project, serviceName, files) != null }

    private fun Collection<File>.joinToShortenedPathsIfPossible(project: Project): String =
      joinToString(", ") { file ->
        project.basePath?.let { FileUtil.getRelativePath(it, file.path, File.separatorChar) }?.takeIf { !it.startsWith("..") } ?: file.path
      }

    private fun filesNotExistsMessage(files: List<File>, project: Project): Supplier<String> =
      DockerBundle.messagePointer("ComposeServiceRuntime.status.files.not.exists", files.size, files.joinToShortenedPathsIfPossible(project))
  }

}
