/*
 * Models one Docker Compose project as a parent node in the services view, grouping the project's
 * service runtimes and networks, which it finds by project name through the runtimes manager.
 * Start, stop, restart and down each build a Compose CLI command from the non-orphan services'
 * compose files and the project name. They run it through the executor, with output going to the
 * console tab's logging pipe, and wrap the returned future in a status transition. The project
 * status is computed lazily from the services' container states and cached until `updateStatus`
 * drops it.
 */
package com.intellij.docker.runtimes

import com.intellij.docker.DockerComposeDownOptions
import com.intellij.docker.DockerComposeDownOptionsImpl
import com.intellij.docker.DockerComposeStatus
import com.intellij.docker.DockerStatus
import com.intellij.docker.DockerTransitionStatus
import com.intellij.docker.agent.cli.compose.AbstractDockerComposeCmdCliBuilder
import com.intellij.docker.agent.compose.cli.DockerComposeDownCliBuilder
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.docker.agent.util.isComposeFilesLabelSupported
import com.intellij.docker.compose.cli.DockerComposeCliUtil
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.ui.utils.getComposeProjectIcon
import com.intellij.docker.ui.utils.withNaturalSorting
import com.intellij.docker.view.selectDetailsTab
import com.intellij.docker.view.details.DockerLoggingHandlerTab
import com.intellij.docker.view.details.DockerTabManager
import com.intellij.docker.view.details.compose.DockerComposeProjectDashboardTab
import com.intellij.execution.services.ServiceViewItemState
import com.intellij.ide.projectView.PresentationData
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.remoteServer.util.CloudNotifier
import com.intellij.remoteServer.util.ServerRuntimeException
import com.intellij.util.concurrency.SynchronizedClearableLazy
import org.jetbrains.annotations.Nls
import java.io.File
import java.nio.file.Path
import java.util.concurrent.CompletableFuture

abstract class ComposeApplicationRuntime(context: DockerRuntimeContext, project: Project) : DockerRuntimeBase(context, project), DockerParentRuntime {
  /**
   * Cached status: `createStatus` runs on first read, and after `updateStatus` calls `drop()` the
   * next `doGetStatus` recomputes it from current service and container state.
   */
  private val myStatus: SynchronizedClearableLazy<DockerStatus> = SynchronizedClearableLazy { createStatus() }

  protected open val executor: ComposeCliExecutor = ComposeCliExecutor(context)

  /**
   * One pipe shared by the console tab and, by default, every `executeCli` call, so CLI output
   * appears in that tab.
   */
  protected open val loggingPipe: DockerTerminalPipe.WithTty = DockerTerminalPipe.WithTty().setShowCursor(false)

  abstract val composeProjectName: String

  override val presentableName: String get() {
    return "Docker-compose: ${composeProjectName}"
  }

  final override fun getNodePresentation(state: ServiceViewItemState): PresentationData = ComposePresentableDelegate(this).getNodePresentation(state)

  val serviceRuntimes: List<ComposeServiceRuntime> get() = context.runtimesManager.findComposeServices(composeProjectName)

  /**
   * Keeps only networks whose `com.docker.compose.project` label equals this project's name;
   * networks with no labels never match.
   */
  fun getNetworks(): List<DockerNetworkRuntime> = context.runtimesManager.networks.values
    .filter { it.network.labels?.get("com.docker.compose.project") == composeProjectName }

  /**
   * Services come first and networks after, each group naturally sorted on its own.
   */
  final override fun getChildren(): List<DockerRuntime> {
    return serviceRuntimes.withNaturalSorting() + getNetworks().withNaturalSorting()
  }

  final override fun doGetStatus(): DockerStatus = myStatus.value

  override val runtimeNavigatable: DockerRuntimeNavigatable? by lazy(ComposeApplicationRuntimeRuntimeNavigatableClosure2(project, this))

  /**
   * The dashboard tab is always added; the console tab, wired to `loggingPipe`, is added only when
   * this runtime is not a `DockerDeployedRuntime`.
   */
  final override val detailsProvider: DockerRuntimeDetailsProvider = DockerRuntimeDetailsProvider { tabManager ->
    buildList {
      add(DockerComposeProjectDashboardTab(tabManager, this@ComposeApplicationRuntime))
      if (this@ComposeApplicationRuntime !is DockerDeployedRuntime) {
        add(createConsoleTab(this@ComposeApplicationRuntime, tabManager).apply { attachPipe(loggingPipe) })
      }
    }
  }

  @JvmOverloads
  @Throws(ServerRuntimeException::class)
  internal fun executeCli(cliBuilder: AbstractDockerComposeCmdCliBuilder<*>,
                          pipe: DockerTerminalPipe.WithTty? = loggingPipe,
                          additionalEnvs: Map<String, String> = mapOf()): CompletableFuture<Void> =
    executor.executeCli(project, cliBuilder, workDirectory, pipe, additionalEnvs)

  fun cancelCurrentProcess() {
    // Tab selection is UI work, so it happens only on the dispatch thread, while cancelling
    // happens from any thread.
    if (ApplicationManager.getApplication().isDispatchThread) {
      selectConsoleTab(this)
    }
    executor.cancelCurrentProcess()
  }

  /**
   * Collects compose files from non-orphan services only; if two services share a file, it appears
   * once, at its first position.
   */
  val composeFiles: List<File> get() = serviceRuntimes.filter { !it.isOrphans() }.flatMap { it.composeFiles }.distinct()

  val composeFilePaths: List<Path> get() = composeFiles.map { it.toPath() }

  @Suppress("unused")
  fun isContainsOrphans() = serviceRuntimes.any { it.isOrphans() }

  /**
   * An empty project, or one made up only of orphan services, is not valid.
   */
  fun isValidRuntime(): Boolean {
    return validServiceNames.isNotEmpty() && serviceRuntimes.isNotEmpty()
  }

  /**
   * Also true when there are no services at all, because `all` on an empty list is true.
   */
  fun isAllServicesWithoutContainers(): Boolean {
    return serviceRuntimes.all { !isContainsContainers(it) }
  }

  /**
   * True when no non-orphan service has containers, since `all` on an empty list is true.
   */
  fun isAllServicesRunning(): Boolean {
    return servicesWithContainers.all { isAnyContainerRunning(it) }
  }

  private fun isAllServicesStopped(): Boolean {
    return servicesWithContainers.none { isAnyContainerRunning(it) }
  }

  fun isAnyServiceRunning(): Boolean {
    return servicesWithContainers.any { isAnyContainerRunning(it) }
  }

  /**
   * Targets only non-orphan services that have containers and at least one container not running,
   * so services that are fully running are left out of the command.
   */
  @Throws(ServerRuntimeException::class)
  fun startAllServices(): CompletableFuture<Void> {
    val startCmd = DockerComposeCliUtil.buildStartCommand(context.serverConfiguration).apply {
      withFiles(composeFilePaths)
      withProjectName(composeProjectName)
      withServices(*servicesWithContainers.filter { isAnyContainerNotRunning(it) }.map { it.serviceName }.toTypedArray())
    }

    selectConsoleTab(this)
    return runStatusTransition(DockerTransitionStatus.STARTING, executeCli(startCmd))
  }

  @Throws(ServerRuntimeException::class)
  fun stopAllServices(): CompletableFuture<*> {
    val stopCmd = DockerComposeCliUtil.buildStopCommand(context.serverConfiguration).apply {
      withProjectName(composeProjectName)
      withFiles(composeFilePaths)
      withServices(*validServiceNames)
    }

    selectConsoleTab(this)
    return runStatusTransition(DockerTransitionStatus.STOPPING, executeCli(stopCmd))
  }

  fun removeOrphans() {
    serviceRuntimes.filter { it.isOrphans() }.forEach { it.deleteAllContainers() }
  }

  /**
   * A null `downOptions` falls back to a default `DockerComposeDownOptionsImpl` in `downCommand`,
   * and the status shows DELETING until the CLI future finishes.
   */
  fun down(downOptions: DockerComposeDownOptions? = null): CompletableFuture<Void> {
    selectConsoleTab(this)
    return runStatusTransition(DockerTransitionStatus.DELETING, executeCli(downCommand(downOptions)))
  }

  @Throws(ServerRuntimeException::class)
  protected open fun downCommand(downOptions: DockerComposeDownOptions?): DockerComposeDownCliBuilder {
    val downCommand = DockerComposeCliUtil.buildDownCommand(context.serverConfiguration)
      .withFiles(composeFilePaths)
      .withProjectName(composeProjectName)
    val options = downOptions ?: DockerComposeDownOptionsImpl()
    return downCommand
      .withRemoveVolumes(options.isRemoveVolumesOnComposeDown)
      .withRemoveOrphans(options.removeOrphansOnComposeDown)
      .withRemoveImages(DockerComposeCliUtil.toKind(options.removeImagesOnComposeDown))
  }

  /**
   * Only services whose status is exactly UP are restarted, and the status shows STARTING while
   * the command runs.
   */
  @Throws(ServerRuntimeException::class)
  fun restartAllRunningServices(): CompletableFuture<Void> {
    val restartCommand = DockerComposeCliUtil.buildRestartCommand(context.serverConfiguration).apply {
      withServices(*serviceRuntimes.filter { it.serviceStatus == ComposeServiceStatus.UP }.map { it.serviceName }.toTypedArray())
      withProjectName(composeProjectName)
      withFiles(composeFilePaths)
    }
    selectConsoleTab(this)
    return runStatusTransition(DockerTransitionStatus.STARTING, executeCli(restartCommand))
  }

  fun findService(@Nls serviceName: String): ComposeServiceRuntime? = serviceRuntimes.find { it.serviceName == serviceName }

  protected abstract val workDirectory: String?

  internal fun updateStatus() = myStatus.drop()

  /**
   * The checks are ordered, so the first match wins. With no services,
   * `isAllServicesWithoutContainers` is true and an icon-only status with empty text is returned.
   * If any container is unhealthy, UNHEALTHY is reported even when others are healthy.
   */
  private fun createStatus(): DockerStatus {
    if (isAllServicesWithoutContainers()) {
      return DockerStatus.create(ComposeServiceStatus.WITHOUT_CONTAINERS.getComposeProjectIcon()) { "" }
    }
    // One service whose compose version supports the files label is enough for the project to pass
    // this check.
    val versionSupported = serviceRuntimes.any { it.composeVersion.isComposeFilesLabelSupported() }
    return when {
      !versionSupported -> DockerComposeStatus.Project(ComposeServiceStatus.ERROR,
                                                       DockerBundle.messagePointer("DockerComposeApplication.unsupported.version.message"))
      !isValidRuntime() -> DockerComposeStatus.Project(ComposeServiceStatus.ERROR)
      // When every service with containers is an orphan, `servicesWithContainers` is empty, `none`
      // returns true, and a valid project reports STOPPED.
      isAllServicesStopped() -> DockerComposeStatus.Project(ComposeServiceStatus.STOPPED)
      servicesWithContainers.any { isAnyContainerUnhealthy(it) } -> DockerComposeStatus.Project(ComposeServiceStatus.UNHEALTHY,
                                                                                                health = DockerBundle.messagePointer(
                                                                                                  "Container.health.status.unhealthy"))
      servicesWithContainers.any { isAnyContainerHealthy(it) } -> DockerComposeStatus.Project(ComposeServiceStatus.HEALTHY,
                                                                                              health = DockerBundle.messagePointer(
                                                                                                "Container.health.status.healthy"))
      else -> DockerComposeStatus.Project(ComposeServiceStatus.UP)
    }
  }

  /**
   * The list behind the start, running and health checks: non-orphan services that have at least
   * one container.
   */
  private val servicesWithContainers: List<ComposeServiceRuntime> get() = serviceRuntimes.filter { isContainsContainers(it) && !it.isOrphans() }
  /**
   * Service names passed to stop, and used by `isValidRuntime` to decide validity.
   */
  private val validServiceNames: Array<String> get() = serviceRuntimes.filter { !it.isOrphans() }.map { it.serviceName }.toTypedArray()

  companion object {
    // Selects the details tab by its localized title, so it must match the title used in
    // `createConsoleTab`.
    internal fun selectConsoleTab(runtime: DockerRuntime) {
      runtime.selectDetailsTab(DockerBundle.message("ConsoleTab.title"))
    }

    internal fun createConsoleTab(runtime: DockerRuntime, tabManager: DockerTabManager): DockerLoggingHandlerTab.Piped<DockerRuntime> =
      DockerLoggingHandlerTab.Piped(tabManager, runtime, DockerBundle.messagePointer("ConsoleTab.title"), false)

    // `@JvmField` exposes the notifier as a plain static field to Java callers.
    @JvmField
    val COMPOSE_NOTIFIER = CloudNotifier("docker-compose")
  }
}
