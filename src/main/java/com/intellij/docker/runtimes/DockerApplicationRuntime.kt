/*
 * Wraps one Docker container as a runtime and forwards its operations to the DockerAgentContainer
 * currently held in a volatile field. The container, its compose data and its status are three
 * fields, each written on its own. setAgentApplication swaps the container and rederives the
 * compose data from it. setStatus stores a status and then refreshes the matching compose service
 * runtime. Start, restart, stop and delete pass their futures through runStatusTransition with a
 * transition status, while pause, unpause, logs, exec and update go straight to the agent
 * container.
 */
package com.intellij.docker.runtimes

import com.github.dockerjava.api.model.ContainerPort
import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerContainerStatus
import com.intellij.docker.DockerStatus
import com.intellij.docker.DockerTransitionStatus
import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.pipe.DockerLogPipe
import com.intellij.docker.agent.settings.DockerAgentContainerConfig
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.docker.agent.util.DockerComposeData
import com.intellij.docker.agent.util.DockerUtil
import com.intellij.docker.agent.util.getComposeData
import com.intellij.docker.view.details.container.DockerContainerDetailsProvider
import com.intellij.openapi.project.Project
import com.intellij.remoteServer.configuration.RemoteServer
import com.intellij.util.execution.ParametersListUtil
import java.util.concurrent.CompletableFuture

public open class DockerApplicationRuntime constructor(
  context: DockerRuntimeContext,
  container: DockerAgentContainer,
  project: Project,
) : DockerContainerRuntime(context, project) {

  /**
   * Forwarded operations read this field when they are called, so once setAgentApplication
   * replaces it, every later call goes to the new container.
   */
  @Volatile
  private var myAgentApplication: DockerAgentContainer = container

  /**
   * Null when the container carries no compose data. It is recomputed on every swap, and setStatus
   * uses it to find the compose service to refresh.
   */
  @Volatile
  private var myComposeData: DockerComposeData? = container.getComposeData()

  /**
   * Seeded from the container's state at construction and changed only through setStatus.
   */
  @Volatile
  private var myStatus: DockerContainerStatus = createStatusFromAgentContainer(container)

  override val agentApplication: DockerAgentContainer
    get() = myAgentApplication

  /**
   * A new details provider is built on each read rather than cached.
   */
  override val detailsProvider: DockerRuntimeDetailsProvider
    get() = DockerContainerDetailsProvider(this)

  public val server: RemoteServer<DockerCloudConfiguration>
    get() = context.server

  public val agent: DockerAgent
    get() = context.agent

  public val agentContainer: DockerAgentContainer
    get() = agentApplication

  public val containerName: String?
    get() = agentApplication.containerName

  public val composeData: DockerComposeData?
    get() = myComposeData

  /**
   * Read only by toString.
   */
  private val myContainerNames: Array<out String>
    private get() = agentApplication.containerNames

  override fun doGetStatus(): DockerStatus {
    return myStatus
  }

  /**
   * Sets the agent container used for handling this container.
   * @param newAgentContainer  the agent container representing the node
   * @param withNewStatus  `true` to also recompute the status from the new agent container
   */
  internal fun setAgentApplication(newAgentContainer: DockerAgentContainer, withNewStatus: Boolean) {
    myAgentApplication = newAgentContainer
    // Compose data comes from the container itself, so it is rederived here rather than kept. When
    // withNewStatus is false, the old status stays and no compose refresh runs.
    myComposeData = newAgentContainer.getComposeData()
    if (withNewStatus) setStatus(createStatusFromAgentContainer(newAgentContainer))
  }

  internal fun setStatus(status: DockerContainerStatus) {
    // The field is set before the compose lookup, so the service refresh runs with the new status
    // already in place. A container with no compose data, or whose service is not found, only
    // updates this field.
    myStatus = status

    //update compose runtime
    myComposeData?.let {
      context.runtimesManager
        .findComposeService(it.project, it.service)
        ?.updateParentAndSelfStatus()
    }
  }

  /**
   * The check is by type, so any status that is a DockerContainerStatus.Up instance counts as
   * running, whatever its health.
   */
  public fun isRunning(): Boolean = status is DockerContainerStatus.Up

  public fun isPaused(): Boolean = status is DockerContainerStatus.Paused

  public fun isStopped(): Boolean = status is DockerContainerStatus.Stopped

  public override fun toString(): String {
    val hash: String = DockerUtil.shortedId(id)
    val simpleHash: String = Integer.toHexString(hashCode())
    // Output looks like "@<hex hashCode> id: <shortened id>, [CNT]: [a, b]", with the names
    // printed as an array.
    val containerNames: String = myContainerNames.contentToString()
    return "@$simpleHash id: $hash, [CNT]: $containerNames"
  }

  //runtime action
  public fun hasExposedPort(port: Int): Boolean {
    val ports: Array<ContainerPort> = agentContainer.container.ports
    // True only when some mapping publishes the port under the same number: 8080 mapped to host
    // 8080 matches, but 8080 mapped to host 32768 does not.
    return ports.any { it.privatePort == port && it.publicPort == port }
  }

  /**
   * Start, restart, stop and delete hand their agent future to runStatusTransition together with
   * the transition status to show. Pause and unpause return the agent future untouched.
   */
  public override fun startContainer(): CompletableFuture<Unit> =
    runStatusTransition(DockerTransitionStatus.STARTING, agentApplication.startContainer())

  public override fun restartContainer(): CompletableFuture<Unit> =
    runStatusTransition(DockerTransitionStatus.STARTING, agentApplication.restartContainer())

  public override fun pauseContainer(): CompletableFuture<Unit> =
    agentApplication.pauseContainer()

  public override fun unpauseContainer(): CompletableFuture<Unit> =
    agentApplication.unpauseContainer()

  public override fun stopContainerAsync(): CompletableFuture<Unit> =
    runStatusTransition(DockerTransitionStatus.STOPPING, agentApplication.stopContainer())

  public override fun deleteContainer(): CompletableFuture<Unit> =
    runStatusTransition(DockerTransitionStatus.DELETING, agentApplication.deleteContainer())

  public override fun showLog(showTimestamps: Boolean, tail: Int): CompletableFuture<DockerLogPipe> =
    agentApplication.showLog(showTimestamps, tail)

  public override fun processesJson(): CompletableFuture<String> =
    agentApplication.computeProcessesJson()

  public override fun attach(): CompletableFuture<DockerTerminalPipe> =
    agentApplication.attach()

  public override fun exec(command: String): CompletableFuture<DockerTerminalPipe> {
    // Splits the command line into arguments and honors quotes, so sh -c "ls -l" becomes the three
    // arguments sh, -c and ls -l.
    val ss = ParametersListUtil.parseToArray(command)
    return agentApplication.exec(ss)
  }

  public override fun captureExecOutput(command: Array<String>, includeErr: Boolean): CompletableFuture<ByteArray> =
    agentApplication.captureExecOutput(command, includeErr)

  public override fun updateContainer(config: DockerAgentContainerConfig): CompletableFuture<Unit> =
    agentApplication.updateContainer(config)
}
