/*
 * Keeps a live model of one Docker server's images, containers, volumes, networks, Compose
 * projects and services, and of in-progress and failed deployments, and builds from it the runtime
 * list shown for that server. createInstance fetches the four agent lists, and the constructor
 * wraps each item in a runtime keyed in a concurrent map. Agent events, PSI changes and
 * Compose-file sync notifications become actions on two channels. Model actions run one at a time
 * in arrival order, each followed by a refresh request, while refresh requests pass through a
 * debounced flow. deploy wraps the caller's callback so deploying, failed and finished state is
 * recorded before the caller hears of it, and getRuntimes prunes stale Compose entries before
 * assembling the list.
 */
package com.intellij.docker

import com.intellij.docker.agent.DockerAgentApplication
import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.DockerAgentImage
import com.intellij.docker.agent.DockerAgentNetwork
import com.intellij.docker.agent.DockerAgentVolume
import com.intellij.docker.agent.events.DockerEvent
import com.intellij.docker.before.DockerBeforeRunEnabler
import com.intellij.docker.compose.ComposeFilesSynchronizedWithServiceView
import com.intellij.docker.deploymentSource.DockerComposeDeploymentSourceType
import com.intellij.docker.deploymentSource.DockerFileDeploymentSourceType
import com.intellij.docker.deploymentSource.DockerImageDeploymentSourceType
import com.intellij.docker.deploymentSource.DockerSingletonDeploymentSourceType
import com.intellij.docker.runtimes.ComposeApplicationRuntime
import com.intellij.docker.runtimes.ComposeApplicationRuntimeImpl
import com.intellij.docker.runtimes.ComposeDeploymentRuntime
import com.intellij.docker.runtimes.ComposeServiceNonPhysicalRuntime
import com.intellij.docker.runtimes.ComposeServiceRuntime
import com.intellij.docker.runtimes.DockerApplicationRuntime
import com.intellij.docker.runtimes.DockerDeployedRuntime
import com.intellij.docker.runtimes.DockerDeployingRuntime
import com.intellij.docker.runtimes.DockerFailedRuntime
import com.intellij.docker.runtimes.DockerGroupRuntime
import com.intellij.docker.runtimes.DockerImageRuntime
import com.intellij.docker.runtimes.DockerImageRuntimeImpl
import com.intellij.docker.runtimes.DockerNetworkRuntime
import com.intellij.docker.runtimes.DockerNetworkRuntimeImpl
import com.intellij.docker.runtimes.DockerPhysicalRuntime
import com.intellij.docker.runtimes.DockerRuntime
import com.intellij.docker.runtimes.DockerRuntimeBase
import com.intellij.docker.runtimes.DockerRuntimeContext
import com.intellij.docker.runtimes.DockerServerRuntime
import com.intellij.docker.runtimes.DockerVolumeRuntime
import com.intellij.docker.runtimes.DockerVolumeRuntimeImpl
import com.intellij.docker.runtimes.deploy.DockerComposeDeployer
import com.intellij.docker.runtimes.deploy.computeComposeProjectName
import com.intellij.docker.runtimes.deploy.DockerContainerOrImageDeployer
import com.intellij.docker.runtimes.deploy.DockerDeployerCallback
import com.intellij.docker.ui.utils.withNaturalSorting
import com.intellij.docker.utils.getOrEmptyArrayAndLogException
import com.intellij.docker.utils.startDebuggerIfPossible
import com.intellij.docker.view.DockerMainServiceViewContributor
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.readAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiModificationTracker
import com.intellij.remoteServer.runtime.deployment.DeploymentTask
import java.nio.file.Path
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Class that manages all the runtimes.
 */
class DockerRuntimesManager private constructor(
  internal val serverRuntime: DockerServerRuntime,
  internal val project: Project,
  internal val scope: CoroutineScope,
  images: Array<DockerAgentImage>,
  containers: Array<DockerAgentContainer>,
  volumes: Array<DockerAgentVolume>,
  networks: Array<DockerAgentNetwork>,
) : Disposable {
  /**
   * Declared first because every runtime map below passes it to its runtime constructors, and
   * Kotlin initializes properties in declaration order.
   */
  val context: DockerRuntimeContext = DockerRuntimeContext.createFor(serverRuntime, this)
  internal val myImages: DisposeOnRemoveMap<String, DockerImageRuntimeImpl> =
    DisposeOnRemoveMap(images.map { DockerImageRuntimeImpl(context, it, project) }.toConcurrentMap(), this)
  internal val myContainers: DisposeOnRemoveMap<String, DockerApplicationRuntime> =
    DisposeOnRemoveMap(containers.map { DockerApplicationRuntime(context, it, project) }.toConcurrentMap(), this)
  /**
   * Reads myContainers, so it must stay declared after it: each volume is attached to the first
   * container whose mount names contain the volume id. For example, a container mounting "data"
   * and "cache" claims volume id "data"; a volume no container mounts gets null.
   */
  internal val myVolumes: DisposeOnRemoveMap<String, DockerVolumeRuntimeImpl> = DisposeOnRemoveMap(volumes.map {
    val volume = DockerVolumeRuntimeImpl(context, it, project)
    val container = myContainers.values.firstOrNull { containerRuntime ->
      val mounts = containerRuntime.agentContainer.container.mounts?.mapTo(mutableSetOf()) { mount -> mount.name } ?: emptySet()
      volume.id in mounts
    }
    volume.attachedToContainer = container
    volume
  }.toConcurrentMap(), this)
  internal val myNetworks: DisposeOnRemoveMap<String, DockerNetworkRuntimeImpl> =
    DisposeOnRemoveMap(networks.map { DockerNetworkRuntimeImpl(context, it, project) }.toConcurrentMap(), this)
  /**
   * Two levels: Compose project name to service name to runtime; inner maps are created in
   * createComposeRuntimeIfAbsent with this manager as parent.
   */
  private val myComposeServices = DisposeOnRemoveMap<String, DisposeOnRemoveMap<String, ComposeServiceRuntime>>(ConcurrentHashMap(), this)
  /**
   * Keyed by presentableName, so a new failure of the same name replaces the old one; onStarted
   * and onFinished clear the entry for that name.
   */
  private val myFailedRuntimes = DisposeOnRemoveMap<String, DockerFailedRuntime>(ConcurrentHashMap(), this)
  /**
   * A plain map rather than a DisposeOnRemoveMap, which is why dispose clears it explicitly.
   */
  private val myDeployingRuntimes = ConcurrentHashMap<String, DockerDeployingRuntime>()
  /**
   * Keyed by Compose project name; filled by deploy results and findOrCreateApplicationRuntime,
   * pruned in getRuntimes.
   */
  private val myComposeProjects = DisposeOnRemoveMap<String, ComposeApplicationRuntime>(ConcurrentHashMap(), this)
  /**
   * Although lazy, it is first read by runtimeGroups during construction, so it is built then,
   * after the properties declared above it.
   */
  private val myRuntimeGroups: DisposeOnRemoveCollection<DockerGroupRuntime<out DockerPhysicalRuntime<out DockerAgentApplication>>> by lazy {
    DisposeOnRemoveCollection(
      DockerRuntimesManagerMyRuntimeGroupsClosure2x1(this)().toMutableList(),
      this,
    )
  }
  /**
   * A copy taken once at construction; later changes to myRuntimeGroups do not show here.
   */
  val runtimeGroups: List<DockerGroupRuntime<out DockerPhysicalRuntime<out DockerAgentApplication>>> = myRuntimeGroups.toList()

  private val myYamlModificationManager = YamlFilesModificationManager.getInstance(project)

  /**
   * The connection is parented to this manager, so both subscriptions in init end when it is
   * disposed.
   */
  private val myBusConnection = project.messageBus.connect(this)

  /**
   * BUFFERED capacity: when the buffer is full, trySend drops the action instead of suspending the
   * sender.
   */
  private val myRefreshPresentationActionsChannel = Channel<PresentationRefreshAction>(Channel.BUFFERED)

  /**
   * UNLIMITED capacity, so trySend from the event listener succeeds while the channel is open and
   * model actions are not lost.
   */
  private val myRefreshModelActionsChannel = Channel<ModelRefreshAction>(Channel.UNLIMITED)

  /**
   * Ids of containers between an Updating event and its Updated or UpdateFailed event; most
   * container events for these ids are skipped below.
   */
  internal val myUpdatingContainers = ConcurrentLinkedQueue<String>()

  init {
    // The listener fires on every PSI change; a refresh is queued only when
    // compareAndUpdateModificationCounter reports a changed YAML counter.
    myBusConnection.subscribe(PsiModificationTracker.TOPIC, PsiModificationTracker.Listener {
      if (myYamlModificationManager.compareAndUpdateModificationCounter()) {
        val action = PresentationRefreshAction(block = DockerRuntimesManagerClosure1x1(this))
        myRefreshPresentationActionsChannel.trySend(action)
      }
    })

    myBusConnection.subscribe(ComposeFilesSynchronizedWithServiceView.TOPIC, Runnable {
      refreshServerRuntimePresentation(DockerRuntimesManagerClosure2x1)
    })

    // A single consumer, so model actions run sequentially in the order the listener sent them,
    // each followed by a refresh request tagged via the action.
    scope.launch {
      myRefreshModelActionsChannel.consumeEach { action ->
        action.block()
        refreshServerRuntimePresentation(DockerRuntimesManagerClosure3x1x1(action))
      }
    }
    // debounce forwards only the latest action of a burst once the timeout given by
    // DockerRuntimesManagerClosure4x1 passes without a newer one.
    scope.launch {
      myRefreshPresentationActionsChannel.consumeAsFlow()
        .debounce(DockerRuntimesManagerClosure4x1)
        .collect(DockerRuntimesManagerClosure4x2)
    }
    // The listener only enqueues actions; every map change happens later on the model-channel
    // consumer.
    context.agent.attachEventListener {
      when (val e = it) {
        is DockerEvent.Container -> when (e) {
          is DockerEvent.Container.Create,
          is DockerEvent.Container.Start,
          -> {
            // Create and Start are ignored while the container id is in myUpdatingContainers.
            if (e.elementId !in myUpdatingContainers) {
              myRefreshModelActionsChannel.trySend(ModelRefreshAction(e, DockerRuntimesManagerClosure5x1(this, e)))
            }
          }

          is DockerEvent.Container.Destroy -> {
            if (e.elementId !in myUpdatingContainers) {
              myRefreshModelActionsChannel.trySend(ModelRefreshAction(e, DockerRuntimesManagerClosure5x2(this, e)))
            }
          }

          is DockerEvent.Container.Updated -> {
            // Updated is queued even when the id is in myUpdatingContainers; the closure receives
            // both the event and the manager.
            myRefreshModelActionsChannel.trySend(ModelRefreshAction(e, DockerRuntimesManagerClosure5x3(e, this)))
          }

          is DockerEvent.Container.Pause,
          is DockerEvent.Container.Unpause,
          is DockerEvent.Container.Restart,
          is DockerEvent.Container.Die,
          is DockerEvent.Container.Kill,
          is DockerEvent.Container.Stop,
          is DockerEvent.Container.Healthy,
          is DockerEvent.Container.Unhealthy,
          -> {
            // Same suppression as for Create and Start, applied to state-change events.
            if (e.elementId !in myUpdatingContainers) {
              myRefreshModelActionsChannel.trySend(ModelRefreshAction(e, DockerRuntimesManagerClosure5x4(this, e)))
            }
          }

          is DockerEvent.Container.Updating -> {
            // Transitive state before the "updated" event.
            myUpdatingContainers += e.elementId
          }

          is DockerEvent.Container.UpdateFailed -> {
            // An update that failed removes the id, so later events for the container are
            // processed again.
            myUpdatingContainers -= e.elementId
          }

          is DockerEvent.Container.Unknown -> {
            // Not implemented.
            logger.debug("Unknown container event type: $it")
          }
        }
        is DockerEvent.Image -> when (e) {
          is DockerEvent.Image.Pull,
          is DockerEvent.Image.Tag,
          -> {
            // Unlike Delete and Untag, this closure is given only the manager, not the event.
            myRefreshModelActionsChannel.trySend(ModelRefreshAction(e, DockerRuntimesManagerClosure5x5(this)))
          }

          is DockerEvent.Image.Delete -> {
            myRefreshModelActionsChannel.trySend(ModelRefreshAction(e, DockerRuntimesManagerClosure5x6(this, e)))
          }

          is DockerEvent.Image.Prune -> {
            // Prune passes no event to its closure, like Pull and Tag.
            myRefreshModelActionsChannel.trySend(ModelRefreshAction(e, DockerRuntimesManagerClosure5x7(this)))
          }

          is DockerEvent.Image.Untag -> {
            myRefreshModelActionsChannel.trySend(ModelRefreshAction(e, DockerRuntimesManagerClosure5x8(this, e)))
          }

          is DockerEvent.Image.Unknown -> {
            // Not implemented.
            logger.debug("Unknown image event type: $it")
          }
        }
        is DockerEvent.Volume -> when (e) {
          is DockerEvent.Volume.Create -> {
            myRefreshModelActionsChannel.trySend(ModelRefreshAction(e, DockerRuntimesManagerClosure5x9(this)))
          }

          is DockerEvent.Volume.Destroy -> {
            // Destroy, Mount and Unmount each pass the event to their own closure.
            myRefreshModelActionsChannel.trySend(ModelRefreshAction(e, DockerRuntimesManagerClosure5x10(this, e)))
          }

          is DockerEvent.Volume.Mount -> {
            myRefreshModelActionsChannel.trySend(ModelRefreshAction(e, DockerRuntimesManagerClosure5x11(this, e)))
          }

          is DockerEvent.Volume.Unmount -> {
            myRefreshModelActionsChannel.trySend(ModelRefreshAction(e, DockerRuntimesManagerClosure5x12(this, e)))
          }

          is DockerEvent.Volume.Prune -> {
            myRefreshModelActionsChannel.trySend(ModelRefreshAction(e, DockerRuntimesManagerClosure5x13(this)))
          }

          is DockerEvent.Volume.Unknown -> {
            // Not implemented.
            logger.debug("Unknown volume event type: $it")
          }
        }
        is DockerEvent.Network -> when (e) {
          is DockerEvent.Network.Create,
          is DockerEvent.Network.Connect,
          is DockerEvent.Network.Disconnect,
          -> {
            // Create, Connect and Disconnect share one closure type; Destroy and Remove share
            // another.
            myRefreshModelActionsChannel.trySend(ModelRefreshAction(e, DockerRuntimesManagerClosure5x14(this, e)))
          }

          is DockerEvent.Network.Destroy,
          is DockerEvent.Network.Remove,
          -> {
            myRefreshModelActionsChannel.trySend(ModelRefreshAction(e, DockerRuntimesManagerClosure5x15(this, e)))
          }

          is DockerEvent.Network.Unknown -> {
            // Not implemented.
            logger.debug("Unknown network event type: $it")
          }
        }
        is DockerEvent.Unknown -> {
          // Not implemented.
          logger.debug("Unknown event type: $it")
        }
      }
    }
  }

  /**
   * Each call copies the map, so callers get a snapshot rather than a live view.
   */
  val images: Map<String, DockerImageRuntime>
    get() = myImages.toMap()

  val containers: Map<String, DockerApplicationRuntime>
    get() = myContainers.toMap()

  val volumes: Map<String, DockerVolumeRuntime>
    get() = myVolumes.toMap()

  val networks: Map<String, DockerNetworkRuntime>
    get() = myNetworks.toMap()

  internal val composeServiceRuntimes: List<ComposeServiceRuntime>
    get() = myComposeServices.values.flatMap { it.values }

  /**
   * Built from service runtimes, so a project in myComposeProjects without any service runtime is
   * not listed here.
   */
  val composeApplicationRuntimes: Set<ComposeApplicationRuntime>
    get() = myComposeServices.values.flatMap { it.values }.map { it.parent }.toSet()

  /**
   * Runs block on the manager's scope, so it shares that scope's lifetime.
   */
  internal fun launch(
    context: CoroutineContext = EmptyCoroutineContext,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    block: suspend CoroutineScope.() -> Unit,
  ): Job = scope.launch(context, start, block)

  fun findComposeProject(name: String): ComposeApplicationRuntime? = myComposeProjects[name]

  /**
   * Null when either the project or the service is absent.
   */
  fun findComposeService(project: String, service: String): ComposeServiceRuntime? = myComposeServices[project]?.get(service)

  fun findComposeServices(project: String): List<ComposeServiceRuntime> = myComposeServices[project]?.values?.toList().orEmpty()

  internal fun removeFailedRuntime(runtime: DockerFailedRuntime) {
    // Removal is by presentableName, so it clears whichever failure currently holds that name.
    myFailedRuntimes.remove(runtime.presentableName)
    refreshServerRuntimePresentation(DockerRuntimesManagerRemoveFailedRuntimeClosure)
  }

  /**
   * The cast throws ClassCastException when the task's source type is not a
   * DockerSingletonDeploymentSourceType.
   */
  fun <T : DockerRuntimeBase> deploy(task: DeploymentTask<DockerDeploymentConfiguration>, callback: DockerDeployerCallback<T> = DockerDeployerCallback {}) {
    val sourceType = task.source.type as DockerSingletonDeploymentSourceType
    val displayName = sourceType.getPresentableDeploymentName(task.configuration, null)

    // wrap a callback which is provided by the user
    val ourCallback = object : DockerDeployerCallback<DockerRuntime> {
      // Records the deploying runtime and clears any earlier failure of the same name before
      // queuing the refresh; the caller's callback rides along as the refresh's also block, so it
      // runs after the view refresh.
      override fun onStarted(runtime: DockerDeployingRuntime) {
        myDeployingRuntimes[runtime.presentableName] = runtime
        myFailedRuntimes.remove(runtime.presentableName)
        refreshServerRuntimePresentation(
          DockerRuntimesManagerDeployOurCallbackOnStartedClosure1x1(displayName),
          DockerRuntimesManagerDeployOurCallbackOnStartedClosure1x2(callback, runtime),
        )
      }

      // The failure replaces the deploying entry, and the before-run promise, if any, completes
      // exceptionally with the failure reason so a waiting run fails too.
      override fun onError(failedRuntime: DockerFailedRuntime) {
        myFailedRuntimes[failedRuntime.presentableName] = failedRuntime
        myDeployingRuntimes.remove(failedRuntime.deployingRuntime.presentableName)
        DockerBeforeRunEnabler.getDeploymentPromise(task.executionEnvironment)?.completeExceptionally(failedRuntime.reason)
        refreshServerRuntimePresentation(
          DockerRuntimesManagerDeployOurCallbackOnErrorClosure1x1(displayName),
          DockerRuntimesManagerDeployOurCallbackOnErrorClosure1x2(callback, failedRuntime),
        )
      }

      // The cast throws when the deployer reports a runtime that is not a DockerDeployedRuntime.
      override fun onFinished(runtime: DockerRuntime) {
        val deployedRuntime = runtime as DockerDeployedRuntime
        myDeployingRuntimes.remove(deployedRuntime.deployingRuntime.presentableName)
        myFailedRuntimes.remove(deployedRuntime.deployingRuntime.presentableName)
        refreshServerRuntimePresentation(DockerRuntimesManagerDeployOurCallbackOnFinishedClosure1x1)
        when (runtime) {
          is DockerImageRuntimeImpl -> {
            myImages[runtime.id] = runtime
          }
          is DockerApplicationRuntime -> {
            // When a container with the same id already existed and its status is a
            // DockerContainerStatus, that status is copied to the new runtime so replacing it
            // keeps the shown state.
            val oldRuntime = myContainers.put(runtime.id, runtime)
            (oldRuntime?.status as? DockerContainerStatus)?.let { runtime.setStatus(it) }
          }
          is ComposeDeploymentRuntime -> {
            myComposeProjects[runtime.composeProjectName] = runtime
          }
          else -> throw IllegalStateException("Unknown deployment result $runtime")
        }
        // A second refresh, queued after the maps are updated, carries the caller's callback.
        refreshServerRuntimePresentation(
          DockerRuntimesManagerDeployOurCallbackOnFinishedClosure1x3,
          DockerRuntimesManagerDeployOurCallbackOnFinishedClosure1x4(callback, runtime),
        )
        // The promise completes only after the deployed runtime is stored, so code awaiting it can
        // find it in the maps.
        DockerBeforeRunEnabler.getDeploymentPromise(task.executionEnvironment)?.complete(runtime)
        task.startDebuggerIfPossible(runtime as DockerRuntimeBase)
      }
    }
    when (sourceType) {
      is DockerFileDeploymentSourceType,
      is DockerImageDeploymentSourceType,
      -> {
        DockerContainerOrImageDeployer(context, task).deployAsync(ourCallback, displayName, task.configuration.isBuildKitEnabled)
      }

      is DockerComposeDeploymentSourceType -> {
        // A deployment whose computed project name matches an existing ComposeDeploymentRuntime
        // reuses that runtime's deployer: the task is appended to it and the entry is removed
        // until onFinished stores the result again.
        val composeProjectName = task.computeComposeProjectName(context)
        val runtime = myComposeProjects[composeProjectName] as? ComposeDeploymentRuntime
        runtime?.let {
          runtime.deployer.appendDeploymentTask(task)
          myComposeProjects.remove(composeProjectName)
        }

        // Without a matching runtime, a fresh DockerComposeDeployer is created for the task.
        val deployer = runtime?.deployer ?: DockerComposeDeployer(context, task)
        deployer.deployAsync(ourCallback, displayName, task.configuration.isBuildKitEnabledForCompose)
      }
    }
  }

  /**
   * Result order: failed runtimes, deploying runtimes, naturally sorted Compose projects, then the
   * runtime groups.
   */
  suspend fun getRuntimes(): List<DockerRuntime> =
    buildList {
      addAll(myFailedRuntimes.values)
      addAll(myDeployingRuntimes.values)

      val allComposeData = myContainers.values.mapNotNull { it.composeData }
      val synchronizedFiles = synchronizedComposeFiles

      // Remove Compose application runtimes which are not in any compose file (in the project) and not deployed.
      val allExistingComposeProjects = (allComposeData.map { it.project } + synchronizedFiles.mapNotNull { it.parent?.name }).toSet()
      // Pruning happens before creation, so runtimes created later in this call are never removed
      // by it.
      myComposeProjects.removeEntriesBy(DockerRuntimesManagerGetRuntimesClosure2x1(allExistingComposeProjects))
      myComposeServices.removeEntriesBy(DockerRuntimesManagerGetRuntimesClosure2x2(allExistingComposeProjects))

      // Remove Compose service runtimes which are not in any compose file (in the project) and not deployed.
      val synchronizedFilesToServices = synchronizedFiles.mapNotNull { it.findServices() }
      // Service names are pooled across all projects, so a name present in any project keeps
      // entries with that name in every project.
      val allExistingComposeServices = (allComposeData.map { it.service } + synchronizedFilesToServices.flatMap { it.second }).toSet()
      myComposeServices.values.forEach { it.removeEntriesBy(DockerRuntimesManagerGetRuntimesClosure2x3x1(allExistingComposeServices)) }

      // Create runtimes for deployed compose projects
      allComposeData.forEach { composeData ->
        // Remove non-physical service which can overlap with deployed and will be created later
        (findComposeService(composeData.project, composeData.service) as? ComposeServiceNonPhysicalRuntime)?.let {
          // A non-physical runtime for a service that now has a container is dropped so
          // createComposeRuntimeIfAbsent installs the deployed one in its place.
          myComposeServices[composeData.project]?.remove(it.serviceName)
        }
        createComposeRuntimeIfAbsent(composeData.project, composeData.service,
                                     DockerRuntimesManagerGetRuntimesClosure2x4x1(this@DockerRuntimesManager, composeData))
      }

      // Create runtimes for non-deployed compose projects
      synchronizedFilesToServices.forEach { (psiFile, services) ->
        val workDir: Path? = readAction(DockerRuntimesManagerGetRuntimesWorkDirClosure2x5x1(psiFile))
        // Files whose working directory cannot be determined contribute no runtimes.
        workDir ?: return@forEach
        // The project name here comes from computeEnvVarAwareProjectName, not from the parent
        // directory name used for pruning.
        val composeProjectName = ComposeDeploymentRuntime.computeEnvVarAwareProjectName(workDir)
        services.forEach { service ->
          createComposeRuntimeIfAbsent(composeProjectName, service,
                                       DockerRuntimesManagerGetRuntimesClosure2x5x1x1(this@DockerRuntimesManager, service, psiFile, composeProjectName))
        }
      }

      // Add compose projects which include deployed and non-deployed services
      val composeProjects = composeServiceRuntimes
        .map { it.parent }.distinctBy { it.composeProjectName }
      // One entry per project name, taken from the parents of the service runtimes.
      addAll(composeProjects.withNaturalSorting())

      addAll(myRuntimeGroups)
    }

  override fun dispose() {
    // Cleared by hand because this map is not a DisposeOnRemoveMap; closing both channels ends the
    // consumeEach loop and the debounced collection, and later trySend calls fail.
    myDeployingRuntimes.clear()
    myRefreshModelActionsChannel.close()
    myRefreshPresentationActionsChannel.close()
  }

  private val synchronizedComposeFiles: List<VirtualFile>
    get() = ComposeFilesSynchronizedWithServiceView.getInstance().getFiles()

  /**
   * Runs the lookup inside a read action; null means the file yields no services.
   */
  internal suspend fun VirtualFile.findServices(): Pair<PsiFile, List<String>>? =
    readAction(DockerRuntimesManagerFindServicesClosure2(this, this@DockerRuntimesManager))

  private fun createComposeRuntimeIfAbsent(composeProject: String, composeService: String, create: () -> ComposeServiceRuntime) {
    // Creates the inner map on first use, parented to this manager; the next line reads it back.
    myComposeServices.computeIfAbsent(composeProject) { DisposeOnRemoveMap<String, ComposeServiceRuntime>(ConcurrentHashMap(), this) }
    myComposeServices[composeProject]!!
      .computeIfAbsent(composeService, DockerRuntimesManagerCreateComposeRuntimeIfAbsentClosure2(create))
  }

  internal fun findOrCreateApplicationRuntime(composeProject: String): ComposeApplicationRuntime =
    myComposeProjects.computeIfAbsent(composeProject) { ComposeApplicationRuntimeImpl(context, composeProject, project) }

  internal fun refreshServerRuntimePresentation(trace: () -> String, also: (suspend () -> Unit)? = null) {
    // The Boolean passed to PresentationRefreshAction is true exactly when an also block is given;
    // trace is passed through to the refresh.
    myRefreshPresentationActionsChannel.trySend(PresentationRefreshAction(also != null) {
      DockerMainServiceViewContributor.refresh(serverRuntime.serviceViewContributor, trace)
      also?.invoke()
    })
  }

  internal suspend fun updateImages(agentImages: Collection<DockerAgentImage>? = null) {
    (agentImages ?: context.agent.obtainImages(null, false).getOrEmptyArrayAndLogException(logger = logger).toList())
      .forEach {
        val key = it.imageId
        // An existing runtime is updated in place; computeIfAbsent then creates one only for new
        // ids, and images no longer reported are not removed here.
        myImages.get(key)?.agentApplication = it
        myImages.computeIfAbsent(key, DockerRuntimesManagerUpdateImagesClosure2x1(this, it))
      }
  }

  internal fun updateOrCreateContainerRuntime(agentContainer: DockerAgentContainer, leaveOldStatus: Boolean = false) {
    val key = agentContainer.containerId
    // The second argument is the negation of leaveOldStatus; a new container gets a runtime from
    // the closure on the next line.
    myContainers.get(key)?.setAgentApplication(agentContainer, !leaveOldStatus)
    myContainers.computeIfAbsent(key, DockerRuntimesManagerUpdateOrCreateContainerRuntimeClosure(this, agentContainer))
  }

  internal fun updateOrCreateNetworkRuntime(network: DockerAgentNetwork) {
    val key = network.network.id
    // Same update-then-create pattern as images, keyed by the network id.
    myNetworks.get(key)?.agentApplication = network
    myNetworks.computeIfAbsent(key, DockerRuntimesManagerUpdateOrCreateNetworkRuntimeClosure(this, network))
  }

  companion object {
    internal val logger = Logger.getInstance(DockerRuntimesManager::class.java)

    /**
     * All four lists are fetched before construction, so the runtime maps start populated.
     */
    internal suspend fun createInstance(
      serverRuntime: DockerServerRuntime,
      project: Project,
      scope: CoroutineScope,
    ): DockerRuntimesManager {
      val agent = serverRuntime.agent
      // Each fetch failure is logged as an error and replaced by an empty array, so the manager is
      // still created.
      val images = agent.obtainImages().getOrEmptyArrayAndLogException(logger = logger, asError = true)
      val containers = agent.obtainContainers().getOrEmptyArrayAndLogException(logger = logger, asError = true)
      val volumes = agent.obtainVolumes().getOrEmptyArrayAndLogException(logger = logger, asError = true)
      val networks = agent.obtainNetworks().getOrEmptyArrayAndLogException(logger = logger, asError = true)
      return DockerRuntimesManager(serverRuntime, project, scope, images, containers, volumes, networks)
    }
  }
}
