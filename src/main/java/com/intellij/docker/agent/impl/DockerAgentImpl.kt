/*
 * Implements the Docker agent on top of a docker-java client plus a CLI facade, and keeps the
 * agent's connection state and event subscription. Most queries wrap a closure in ApiTask, call
 * perform, and pass the DockerResult through a second closure via map. The property accessors and
 * DockerAgentContextImpl read the client and CLI facade that connect stores, so connect must
 * succeed before they are used. One shared AgentEventsListener is subscribed to the daemon's event
 * stream when the first listener is attached, and it forwards each event to every registered
 * listener. disconnect clears the flag, cancels the scope, closes that subscription and then the
 * client.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.DockerClient
import com.github.dockerjava.api.async.ResultCallback
import com.github.dockerjava.api.async.ResultCallbackTemplate
import com.github.dockerjava.api.model.Event
import com.github.dockerjava.core.RemoteApiVersion
import com.intellij.docker.agent.ApiTaskException
import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentConfig
import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.DockerAgentContext
import com.intellij.docker.agent.DockerAgentDeployment
import com.intellij.docker.agent.DockerAgentDeploymentConfig
import com.intellij.docker.agent.DockerAgentImage
import com.intellij.docker.agent.DockerAgentNetwork
import com.intellij.docker.agent.DockerAgentPathMapper
import com.intellij.docker.agent.DockerAgentProgressCallback
import com.intellij.docker.agent.DockerAgentRepositoryConfig
import com.intellij.docker.agent.DockerAgentVolume
import com.intellij.docker.agent.DockerRepoTag
import com.intellij.docker.agent.OngoingProcess
import com.intellij.docker.agent.auth.DockerAuthProvider
import com.intellij.docker.agent.auth.DockerClientConfigWithCustomAuth
import com.intellij.docker.agent.cli.DockerCliFacade
import com.intellij.docker.agent.events.DockerEvent
import com.intellij.docker.agent.fix.DockerClientConfigWithFixedObjectMapper
import com.intellij.docker.agent.i18n.DockerAgentBundle
import com.intellij.docker.agent.preparePullImageCmd
import com.intellij.docker.agent.progress.PromisingSerializedItemsCallback
import com.intellij.docker.agent.settings.DockerAgentAdvancedSettingsProvider
import com.intellij.docker.agent.util.trimShaPrefix
import com.sun.jna.LastErrorException
import java.io.Closeable
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.nio.file.FileSystemException
import java.util.ArrayList
import java.util.concurrent.BlockingQueue
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CopyOnWriteArrayList
import java.util.function.Predicate
import java.util.logging.Level
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext
import org.apache.hc.core5.http.NoHttpResponseException
import org.slf4j.LoggerFactory

/**
 * The scope backs promiseApiTask and is handed out through DockerAgentContextImpl; disconnect
 * cancels it, so it is not reusable after a disconnect.
 */
internal class DockerAgentImpl(private val scope: CoroutineScope) : DockerAgent {

  /**
   * Volatile because isConnected and advancedSettingsProvider may read it from threads other than
   * the one that connects or disconnects.
   */
  @JvmField
  @Volatile
  internal var myIsConnected = false

  /**
   * Stays null until set; dockerClient then throws IllegalStateException, while
   * DockerAgentContextImpl fails with a NullPointerException through its non-null assertions.
   */
  @JvmField
  internal var myClient: DockerAgentContext.DockerClientExt? = null
  private var myCliFacade: DockerCliFacade? = null
  /**
   * Guarded by this agent's monitor: created in attachEventListener, read in processSyntheticEvent
   * and closed in disconnect, each under that lock.
   */
  private var eventsListener: AgentEventsListener? = null

  @JvmField
  @Volatile
  internal var myAdvancedSettingsProvider: DockerAgentAdvancedSettingsProvider? = null

  /**
   * The level is set on a named java.util.logging logger, which applies across the JVM and not
   * just to this agent.
   */
  init {
    // silence the docker-java callback logging
    java.util.logging.Logger.getLogger(ResultCallbackTemplate::class.java.name).level = Level.OFF
  }

  /**
   * Throws while disconnected, but can still return null when connected if no provider has been
   * stored.
   */
  override val advancedSettingsProvider get() = if (this.myIsConnected) {
    this.myAdvancedSettingsProvider
  } else {
    throw IllegalStateException("Provider should not be accessed when agent is not connected")
  }

  override val cliFacade: DockerCliFacade get() = myCliFacade ?: throw IllegalStateException("Not connected")

  override val dockerClient: DockerClient get() = myClient?.dockerClient ?: throw IllegalStateException("Not connected")

  override val isConnected: Boolean get() = myIsConnected

  override suspend fun obtainContainers(): DockerResult<Array<DockerAgentContainer>> {
    return ApiTask(DockerAgentImplObtainContainersClosure2(this)).perform().map(DockerAgentImplObtainContainersClosure3)
  }


  override suspend fun obtainNetworks(): DockerResult<Array<DockerAgentNetwork>> {
    return ApiTask(DockerAgentImplObtainNetworksClosure2(this)).perform().map(DockerAgentImplObtainNetworksClosure3)
  }

  override suspend fun obtainVolumes(): DockerResult<Array<DockerAgentVolume>> {
    return ApiTask(DockerAgentImplObtainVolumesClosure2(this)).perform().map(DockerAgentImplObtainVolumesClosure3)
  }

  override suspend fun loadImage(stream: InputStream): DockerResult<Unit> {
    return ApiTask(DockerAgentImplLoadImageClosure2(this, stream)).perform()
  }

  override suspend fun obtainImages(label: String?, all: Boolean): DockerResult<Array<DockerAgentImage>> {
    return ApiTask(DockerAgentImplObtainImagesClosure2(this, all, label)).perform().map(DockerAgentImplObtainImagesClosure3)
  }

  /**
   * An argument starting with "sha256:" matches by id prefix only; anything else is also parsed as
   * a repository tag, and an image matches if either test passes.
   */
  override suspend fun findImageByIdOrTag(idPrefixOrTag: String): DockerResult<DockerAgentImage> {
    val idStartsWith = Predicate<DockerAgentImage> { image -> image.idStartsWith(idPrefixOrTag) }
    val filter = if (idPrefixOrTag.startsWith("sha256:")) {
      idStartsWith
    }
    else {
      val repoTag = DockerRepoTag.fromString(idPrefixOrTag)
      val tagFilter: (DockerAgentImage) -> Boolean = DockerAgentImplFindImageByIdOrTagFilterClosure(repoTag)
      idStartsWith.or(tagFilter)
    }

    // Filtering is done on the client over every image (all = true, no label), so the cost grows
    // with the size of the local image list.
    return obtainImages(label = null, all = true).map(DockerAgentImplFindImageByIdOrTagClosure2(filter))
  }

  /**
   * The CLI facade is stored before the task runs, so it stays set even if connecting fails;
   * getOrThrow turns a failed result into an exception.
   */
  override suspend fun connect(config: DockerAgentConfig, cliFacade: DockerCliFacade, authProviderCreator: DockerAuthProvider.Creator) {
    this.myCliFacade = cliFacade
    ApiTask(DockerAgentImplConnectClosure2(this, config, authProviderCreator)).perform().getOrThrow()
  }

  /**
   * Never returns normally. The checks run in order: file or native socket errors give the generic
   * host message; an IOException caused by LastErrorException adds the native error text;
   * NoHttpResponseException on a socket config gives the no-host message; anything else is wrapped
   * unchanged. FileNotFoundException is an IOException but is caught by the first branch.
   */
  internal fun rethrowUserFriendlyIfPossible(ex: Exception, config: DockerAgentConfig) {
    val message: String = ex.message ?: ""
    if (ex is FileNotFoundException || ex is FileSystemException ||
        message.contains("native socket() failed") || message.contains("native connect() failed")) {
      myLogger.debug(ex.message, ex)
      throw userFriendlyConnectException(config)
    }
    if (ex is IOException && ex.cause is LastErrorException) {
      myLogger.debug(ex.message, ex)
      val message = (ex.cause as LastErrorException).message!!
      throw userFriendlyConnectException(details = message, config)
    }
    if (ex is NoHttpResponseException && config is DockerAgentConfig.WithConnectionViaSocket) {
      throw ApiTaskException(DockerAgentBundle.message("DockerAgentImpl.cannot.connect.to.the.docker.without.host"))
    }
    throw ApiTaskException(ex)
  }

  internal fun userFriendlyConnectException(config: DockerAgentConfig): ApiTaskException =
    ApiTaskException(DockerAgentBundle.message("DockerAgentImpl.cannot.connect.to.the.docker", DockerAgentConfig.run { config.getDockerHost() }))

  private fun userFriendlyConnectException(details: String, config: DockerAgentConfig): ApiTaskException =
    ApiTaskException(DockerAgentBundle.message("DockerAgentImpl.cannot.connect.to.the.docker.details", DockerAgentConfig.run { config.getDockerHost() }, details))

  /**
   * The flag is cleared first so isConnected reports false while teardown runs. Failures while
   * closing the client are ignored.
   */
  override fun disconnect() {
    myIsConnected = false
    scope.cancel()
    synchronized(this) {
      eventsListener?.close()
      eventsListener = null
    }
    try {
      myClient?.close()
    }
    catch (ignored: IOException) {
    }
  }

  /**
   * Every listener receives the same event instance, unlike onNext, which builds a new one per
   * listener. This does nothing until some listener has been attached.
   */
  @Synchronized
  fun processSyntheticEvent(event: DockerEvent) {
    eventsListener?.getListeners()?.forEach { listener -> listener.onDockerEvent(event) }
  }

  /**
   * Only the first attach opens the daemon event stream. Later calls just register, and
   * dockerClient throws if the agent is not connected.
   */
  @Synchronized
  override fun attachEventListener(listener: DockerEvent.Listener) {
    if (eventsListener == null) {
      eventsListener = AgentEventsListener()
      dockerClient.eventsCmd().exec(eventsListener)
    }
    eventsListener?.addListener(listener)
  }

  /**
   * Removing the last listener leaves the event stream open. Only disconnect closes it.
   */
  @Synchronized
  override fun removeEventListener(listener: DockerEvent.Listener) {
    eventsListener?.removeListener(listener)
  }

  /**
   * withSize takes rows before columns, which is the reverse of this method's parameter order.
   * After the resize, the signal in SIGNAL_WINDOW_CHANGED is sent through the kill command.
   */
  override fun resizeContainerTty(containerId: String, columns: Int, rows: Int) {
    dockerClient.resizeContainerCmd(containerId).withSize(rows, columns).exec()
    dockerClient.killContainerCmd(containerId).withSignal(SIGNAL_WINDOW_CHANGED).exec()
  }

  override suspend fun findNetwork(id: String): DockerResult<DockerAgentNetwork> {
    return ApiTask(DockerAgentImplFindNetworkClosure2(this, id)).perform()
  }

  override suspend fun findContainer(id: String): DockerResult<DockerAgentContainer> {
    return ApiTask(DockerAgentImplFindContainerClosure2(this, id)).perform()
  }

  /**
   * Runs on the agent scope and returns a future, unlike the suspend operations.
   */
  override fun removeVolume(volumeName: String): CompletableFuture<Void?> {
    return promiseApiTask(scope, DockerAgentImplRemoveVolumeClosure(this, volumeName))
  }

  /**
   * The pull runs on the IO dispatcher inside ApiTask, and getOrThrow rethrows failures. The
   * returned callback serves as the handle to the running pull.
   */
  override suspend fun pullImageWithProgressCallback(config: DockerAgentRepositoryConfig, callback: DockerAgentProgressCallback): OngoingProcess {
    return ApiTask(object : ApiTask.Computation<PullImageResultCallbackImpl> {
      override suspend fun run(): PullImageResultCallbackImpl {
        return withContext(Dispatchers.IO, DockerAgentImplPullImageWithProgressCallbackClosure2x1(this@DockerAgentImpl, config, callback))
      }
    }).perform().getOrThrow()
  }

  /**
   * Bypasses ApiTask. Errors from preparing or starting the command complete the future
   * exceptionally, and otherwise PromisingSerializedItemsCallback completes it. The command is
   * closed by use once exec returns.
   */
  override fun asyncPullImage(repositoryConfig: DockerAgentRepositoryConfig): CompletableFuture<BlockingQueue<ByteArray>> {
    val future = CompletableFuture<BlockingQueue<ByteArray>>()
    try {
      preparePullImageCmd(repositoryConfig).use { cmd ->
        cmd.exec(PromisingSerializedItemsCallback(future))
      }
    }
    catch (e: Exception) {
      future.completeExceptionally(e)
    }
    return future
  }

  override fun createImageBuilder(): DockerAgent.DockerImageBuilder {
    return DockerAgentImageBuilderImpl(dockerClient)
  }

  override fun createDeployment(config: DockerAgentDeploymentConfig, pathMapper: DockerAgentPathMapper): DockerAgentDeployment {
    // Each deployment gets its own context, but it reads the agent's current fields on every call.
    return DockerAgentDeploymentImpl(DockerAgentContextImpl(), config, pathMapper)
  }


  inner class DockerAgentContextImpl : DockerAgentContext {
    override fun getScope(): CoroutineScope = this@DockerAgentImpl.scope
    override fun getAgent(): DockerAgent = this@DockerAgentImpl
    override fun getClientExt(): DockerAgentContext.DockerClientExt = myClient!!
    override fun getClient(): DockerClient = myClient!!.dockerClient
    override fun getCliFacade(): DockerCliFacade = this@DockerAgentImpl.myCliFacade!!
  }

  /**
   * The connection config becomes a base client config, which is wrapped with custom
   * authentication and then with the fixed object mapper. The outermost wrapper and the optional
   * custom HTTP client build the client.
   */
  internal fun buildClient(connectionConfig: DockerAgentConfig,
                           remoteApiVersion: RemoteApiVersion,
                           authProviderCreator: DockerAuthProvider.Creator): DockerAgentContext.DockerClientExt {
    val clientConfig = DockerClientExtImpl.run { connectionConfig.buildClientConfig(remoteApiVersion) }
    val withCustomAuth = DockerClientConfigWithCustomAuth(authProviderCreator, clientConfig)
    val withFixedVolumes = DockerClientConfigWithFixedObjectMapper(withCustomAuth)

    val httpClient = connectionConfig.customHttpClient()

    return DockerClientExtImpl(withFixedVolumes, httpClient)
  }

  private class AgentEventsListener : ResultCallback<Event> {

    /**
     * Set by docker-java in onStart; closing it ends the event stream.
     */
    private var closeable: Closeable? = null

    /**
     * Copy-on-write, so listeners can be added or removed while another thread is delivering
     * events.
     */
    private val myListeners: MutableList<DockerEvent.Listener> = CopyOnWriteArrayList()

    /**
     * Returns a snapshot, so callers iterate a list that later adds or removes do not change.
     */
    fun getListeners(): List<DockerEvent.Listener> {
      return myListeners.toList()
    }

    fun addListener(listener: DockerEvent.Listener) {
      myListeners.add(listener)
    }

    fun removeListener(listener: DockerEvent.Listener) {
      myListeners.remove(listener)
    }

    override fun onStart(closeable: Closeable) {
      this.closeable = closeable
    }

    override fun onNext(event: Event?) {
      event?.let {
        // A new DockerEvent is built for each listener, so listeners never share one event
        // instance. The copy is iterated: a listener may be attached meanwhile on another thread.
        for (listener in getListeners()) {
          listener.onDockerEvent(DockerEvent.createFrom(it))
        }
      }
    }

    /**
     * Stream errors are only logged at debug level; nothing here reopens the stream.
     */
    override fun onError(throwable: Throwable) {
      val e = throwable as? Exception ?: Exception(throwable)
      myLogger.debug(e.message, e)
    }

    override fun onComplete() {}

    /**
     * Listeners are cleared first, so nobody is notified while the channel shuts down.
     */
    override fun close() {
      myListeners.clear()
      closeNettyChannel()
    }

    /**
     * Close failures are logged rather than rethrown. Resetting to null makes repeated calls do
     * nothing.
     */
    fun closeNettyChannel() {
      if (closeable != null) {
        try {
          closeable?.close()
        }
        catch (ioEx: IOException) {
          myLogger.debug(ioEx.message, ioEx)
        }
      }

      closeable = null
    }
  }

  companion object {
    internal val myLogger = LoggerFactory.getLogger(DockerAgentImpl::class.java)

    private const val SIGNAL_WINDOW_CHANGED = "28"

    private const val HTTPS_ERROR_MESSAGE = "https protocol is not supported"
    private const val HTTPS_ERROR_MESSAGE_HINT = "<br/>Please check if path to certificates folder is specified and correct." +
                                                 "<br/>Please also note, you don't need to specify path to certificates folder if use unsecured http connection on Linux."

    internal val MAX_DOCKER_JAVA_SUPPORTED = RemoteApiVersion.create(1, 41)

    /**
     * A null imageId never matches. Both sides pass through trimShaPrefix before startsWith, so a
     * query of "abc" is compared with the same handling as the stored id.
     */
    private fun DockerAgentImage.idStartsWith(idPrefixOrTag: String): Boolean {
      return this.imageId?.trimShaPrefix()?.startsWith(idPrefixOrTag.trimShaPrefix()) ?: false
    }
  }
}
