/*
 * Supplies gutter run markers for scalar keys in Compose files. getInfo drops injected fragments,
 * non-key tokens and non-Compose files, then asks ComposeMetaTypeProvider what role the key plays.
 * The top-level services group gets a plain run marker. Each single service gets an icon chosen
 * from its status in the Compose project. Building a service marker also requests the
 * project-level Refresher, which turns Docker connect, disconnect and event notifications into a
 * one-slot shared flow and passes them, debounced, to a collector.
 */
package com.intellij.docker.composeFile

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer
import com.intellij.docker.DockerRunConfigurationCreator
import com.intellij.docker.DockerRunLineMarkerProviderBase
import com.intellij.docker.agent.events.DockerEvent
import com.intellij.docker.composeFile.dsl.Markers
import com.intellij.docker.composeFile.model.ComposeMetaTypeProvider
import com.intellij.docker.runtimes.ComposeServiceStatus
import com.intellij.docker.runtimes.DockerServerRuntime
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.lineMarker.RunLineMarkerContributor
import com.intellij.icons.AllIcons
import com.intellij.lang.injection.InjectedLanguageManager
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.CheckedDisposable
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.launch
import org.jetbrains.yaml.YAMLTokenTypes
import org.jetbrains.yaml.psi.YAMLKeyValue

// run markers for the top-level services group and for single services of Compose files
class ComposeFileRunLineMarkerProvider : DockerRunLineMarkerProviderBase() {
  /**
   * Returns null for any element that should not get a marker, so each early return below only
   * narrows the set of candidates.
   */
  override fun getInfo(psi: PsiElement): RunLineMarkerContributor.Info? {
    if (InjectedLanguageManager.getInstance(psi.project).getInjectionHost(psi) != null) {
      // we do not add markers into injections
      return null
    }

    // Only the leaf key token qualifies, not the whole key-value, so a key gets a marker through
    // its key token alone.
    val elementType = psi.node?.elementType ?: return null
    if (elementType != YAMLTokenTypes.SCALAR_KEY) {
      return null
    }
    val keyValue = psi.parent as? YAMLKeyValue ?: return null
    // Runs only for key tokens whose parent is a YAMLKeyValue, after the checks above.
    if (!isFromComposeFile(psi)) {
      return null
    }
    val meta = ComposeMetaTypeProvider.getInstance().getKeyValueMetaType(keyValue) ?: return null
    // Meta types other than the two markers fall through to the final null.
    when (meta.metaType) {
      is Markers.TopLevelServicesGroup -> {
        return createInfo(psi, AllIcons.RunConfigurations.TestState.Run_run, ComposeFileRunLineMarkerProviderGetInfoClosure, ComposeFileRunLineMarkerProviderGetInfoClosure2(psi))
      }
      is Markers.SingleComposeService -> {
        // Requesting the service again returns the same project instance, so repeated calls add no
        // listeners.
        setupRefresher(psi)
        val project = psi.project
        val status = getServiceStatus(keyValue, project)
        // A null status, such as when no Compose project name is found, gives the plain Run icon;
        // UP gives Restart and ERROR gives Yellow2.
        val icon = status?.let(::getServiceActionIcon) ?: AllIcons.RunConfigurations.TestState.Run
        return createInfo(psi, icon, ComposeFileRunLineMarkerProviderGetInfoClosure3(keyValue, status), ComposeFileRunLineMarkerProviderGetInfoClosure4(keyValue, psi))
      }
      else -> Unit
    }
    return null
  }

  // flow to be debounced to restart the file analysis of a Compose file on updated events
  @Service(Service.Level.PROJECT)
  internal class Refresher(project: Project, scope: CoroutineScope) : CheckedDisposable, DockerServerRuntime.DockerServerListener {
    /**
     * Connects to the application bus, not a project bus; dispose disconnects it.
     */
    private val myBusConnection = ApplicationManager.getApplication().messageBus.connect()
    val myFileEditorManager = FileEditorManager.getInstance(project)
    val myPsiManager = PsiManager.getInstance(project)
    val myDaemonCodeAnalyzer = DaemonCodeAnalyzer.getInstance(project)
    /**
     * Replay 1, no extra buffer and DROP_OLDEST make tryEmit always succeed without suspending,
     * and a burst leaves one pending value.
     */
    private val myFlow = MutableSharedFlow<Unit>(1, 0, BufferOverflow.DROP_OLDEST)

    /**
     * Written by dispose and read inside the flow's takeWhile, which can run on another thread.
     */
    @Volatile
    private var myIsDisposed = false

    init {
      myBusConnection.subscribe(DockerServerRuntime.EVENTS_TOPIC, this)
      // takeWhile tests the flag only when a value arrives. Ten events 100 ms apart give one value
      // 500 ms after the last, and collectLatest cancels a running collector block when a newer
      // value comes.
      scope.launch {
        myFlow
          .takeWhile { !isDisposed }
          .debounce(500)
          .collectLatest(ComposeFileRunLineMarkerProviderRefresherClosure1x2(this@Refresher))
      }
    }

    override fun isDisposed(): Boolean {
      return myIsDisposed
    }

    /**
     * Sets the flag before disconnecting, so a value emitted meanwhile ends the collection.
     */
    override fun dispose() {
      myIsDisposed = true
      myBusConnection.disconnect()
    }

    /**
     * All three listener callbacks do the same thing, so connection changes and Docker events all
     * trigger a refresh.
     */
    override fun onConnected(docker: DockerServerRuntime) {
      myFlow.tryEmit(Unit)
    }

    override fun onDockerEvent(docker: DockerServerRuntime, event: DockerEvent) {
      myFlow.tryEmit(Unit)
    }

    override fun onDisconnect(docker: DockerServerRuntime) {
      myFlow.tryEmit(Unit)
    }
  }

  companion object {
    private fun setupRefresher(psi: PsiElement) {
      val project = psi.project
      // requesting the service creates it, which starts listening for Docker events
      project.getService(Refresher::class.java)
    }

    /**
     * Returns null when the key's file has no Compose project name, before any status lookup.
     */
    private fun getServiceStatus(service: YAMLKeyValue, project: Project): ComposeServiceStatus? {
      val serviceName = service.keyText
      val composeProjectName = getComposeProjectName(service) ?: return null
      return findFirstNotNullComposeStatus(project, composeProjectName, serviceName)
    }

    /**
     * UP, HEALTHY and UNHEALTHY map to Restart; STOPPED and WITHOUT_CONTAINERS map to Run; ERROR
     * maps to Yellow2.
     */
    private fun getServiceActionIcon(it: ComposeServiceStatus) = when (it) {
      ComposeServiceStatus.UP -> AllIcons.Actions.Restart
      ComposeServiceStatus.UNHEALTHY -> AllIcons.Actions.Restart

      ComposeServiceStatus.HEALTHY -> AllIcons.Actions.Restart
      ComposeServiceStatus.STOPPED -> AllIcons.RunConfigurations.TestState.Run
      ComposeServiceStatus.ERROR -> AllIcons.RunConfigurations.TestState.Yellow2
      ComposeServiceStatus.WITHOUT_CONTAINERS -> AllIcons.RunConfigurations.TestState.Run
    }

    /**
     * Builds a new creator on each call, bound to the element's project and the default Run
     * executor.
     */
    fun defaultHelper(psiElement: PsiElement): DockerRunConfigurationCreator =
      DockerRunConfigurationCreator(psiElement.project, DefaultRunExecutor.getRunExecutorInstance())
  }
}
